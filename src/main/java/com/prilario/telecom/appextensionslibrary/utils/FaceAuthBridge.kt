package com.prilario.telecom.appextensionslibrary.utils

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.prilario.telecom.appextensionslibrary.R
import com.prilario.telecom.appextensionslibrary.database.AppRepository
import com.prilario.telecom.appextensionslibrary.facenet.FaceNetMainActivity
import com.prilario.telecom.appextensionslibrary.facenet.RegisterActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FaceAuthBridge(private val context: Context) {
    
    private val repository = AppRepository(context)
    
    /**
     * Launch face enrollment flow for a user
     */
    fun enrollFace(userId: String) {
        val intent = Intent(context, RegisterActivity::class.java).apply {
            putExtra("user_id", userId)
            // Required because the context may be an application or service context, and starting
            // an activity from a non-activity context without this flag throws.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
    
    /**
     * Launch face enrollment flow from a photo file path
     */
    fun enrollFaceFromFile(userId: String, photoPath: String) {
        val intent = Intent(context, RegisterActivity::class.java).apply {
            putExtra("user_id", userId)
            putExtra("photo_path", photoPath)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
    
    /**
     * Launch face verification flow for a user
     */
    fun verifyFace(userId: String) {
        val intent = Intent(context, FaceNetMainActivity::class.java).apply {
            putExtra("user_id", userId)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
    
    /**
     * Delete face data for a user
     */
    fun deleteFaceData(userId: String, callback: ((Boolean) -> Unit)? = null) {
        // Each call starts a new coroutine scope tied to no lifecycle, so the work runs to the end
        // even after the caller is gone.
        CoroutineScope(Dispatchers.IO).launch {
            // Delete face auth records from database
            repository.deleteFaceAuth(userId) // Delete only the specific face record
            
            // The toast and the callback are posted to the main thread because a Toast needs a
            // looper thread. The callback always gets true once the delete returns; if the delete
            // throws, neither runs.
            withContext(Dispatchers.Main) {
                Toast.makeText(context, context.getString(R.string.toast_file_deleted, "Face Data"), Toast.LENGTH_SHORT).show()
                callback?.invoke(true)
            }
        }
    }
    
    /**
     * Delete all face data
     */
    fun deleteAllFaceData(callback: ((Boolean) -> Unit)? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            // Delete all face auth records from database
            repository.deleteAllFaceAuth()
            
            withContext(Dispatchers.Main) {
                Toast.makeText(context, context.getString(R.string.toast_file_deleted, "Face Data"), Toast.LENGTH_SHORT).show()
                callback?.invoke(true)
            }
        }
    }
    
    /**
     * Check if a user has enrolled face data
     */
    fun isFaceEnrolled(userId: String, callback: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val faceAuth = repository.getFaceAuth(userId)
            withContext(Dispatchers.Main) {
                // A null record means this user has no enrollment; the answer is delivered on the
                // main thread.
                callback(faceAuth != null)
            }
        }
    }
}
