/*
 * Shows one captured media file full screen and returns to the caller with RESULT_OK. onCreate
 * reads a snapshot of the shared view model's media list and picks its first entry. By its type
 * id, it either decodes the image off the main thread with EXIF rotation applied or plays the
 * video through an ExoPlayer bound to the PlayerView. The live list is then observed, and the
 * viewer closes once that list becomes empty. Close and system back clear the shared list before
 * finishing, the ready button finishes without clearing, and onDestroy releases the player and
 * cancels pending image loads.
 */
package com.prilario.telecom.cameraxlibrary

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.prilario.telecom.cameraxlibrary.databinding.ActivitySingleMediaViewerBinding
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SingleMediaViewerActivity() : AppCompatActivity() {
    private lateinit var viewBinding: ActivitySingleMediaViewerBinding
    private var filePath: String? = null
    /**
     * Type id of the shown file: 1 is handled as an image, 2 as a video, and any other value
     * changes neither view.
     */
    private var fileType: Int? = null
    var exoPlayer: ExoPlayer? = null

    private val supervisor = SupervisorJob()
    /**
     * The supervisor keeps one failed load from cancelling the scope, and onDestroy cancels every
     * pending load at once.
     */
    private val activityScope = CoroutineScope(Dispatchers.Default + supervisor)
    private var mediaFiles = ArrayList<MediaFile>()

    private lateinit var viewModel: MediaFilesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Allows the app to draw edge 2 edge screen without fits_system_window
        WindowCompat.setDecorFitsSystemWindows(window, false)

        viewBinding = ActivitySingleMediaViewerBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        applySystemBarInsets(viewBinding.topContainer, null)

        val imageView = viewBinding.imageView
        val videoView = viewBinding.videoView

        viewBinding.closeButton.setOnClickListener {
            handleBackPress()
        }

        viewBinding.readyTextButton.setOnClickListener {
            handleReady()
        }

        viewModel = MainApplication.viewModel

        mediaFiles = viewModel.mediaFilesSnapshot

        // With nothing to show, the activity finishes at once; handleBackPress skips clearing
        // because the list is empty.
        if (mediaFiles.isEmpty()) {
            handleBackPress()
            return
        }

        // Only the first entry is displayed, even when the list holds several.
        fileType = mediaFiles[0].fileTypeId
        filePath = mediaFiles[0].filePath

        when (fileType) {
            1 -> {
                imageView.visibility = View.VISIBLE
                videoView.visibility = View.INVISIBLE
                loadImage(filePath, imageView)
            }
            2 -> {
                videoView.visibility = View.VISIBLE
                imageView.visibility = View.INVISIBLE
                filePath?.let { initializePlayer(videoView, it) }
            }
        }

        // Registered after the first entry is shown, so only emptiness of later updates matters
        // here.
        handleMediaFilesUpdate()

        onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        })
    }

    private fun handleMediaFilesUpdate() {
        viewModel.mediaFiles.observe(this) { files ->
            mediaFiles = ArrayList(files?.map { it.copy() } ?: ArrayList())

            // Since mediaFiles is now empty, handleBackPress finishes without clearing the view
            // model again.
            if (mediaFiles.isEmpty()) {
                handleBackPress()
                return@observe
            }

        }
    }

    private fun handleBackPress() {
        if (mediaFiles.isNotEmpty()) {
            // The result is set and the activity finished only inside the callback, after the view
            // model has cleared its list.
            viewModel.clearMediaFiles(true) {
                val returnIntent = Intent()
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        } else {
            val returnIntent = Intent()
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
    }

    /**
     * Unlike back or close, this keeps the view model's list, so the caller can still read the
     * files.
     */
    private fun handleReady() {
        val returnIntent = Intent()
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing here frees the decoder and surface; the null lets a later initializePlayer
        // call build a new player.
        exoPlayer?.release()
        exoPlayer = null
        activityScope.cancel()
    }

    private fun initializePlayer(videoView: PlayerView, videoUri: String) {
        try {
            // The guard stops a second call from building another player and leaking the first.
            if (exoPlayer == null) {
                exoPlayer = ExoPlayer.Builder(this).build()
                videoView.player = exoPlayer
                val mediaItem = MediaItem.fromUri(videoUri)
                exoPlayer?.apply {
                    setMediaItem(mediaItem)
                    prepare()
                    play()
                }
            }
        } catch (e: Exception) {
            // Failures are only logged, leaving the video view empty.
            Log.e("initializePlayer", "Error during player initialization: ${e.message}")
        }
    }

    private fun loadImage(filePath: String?, imageView: ImageView) {
        // Returns at once; decoding runs on the activity scope and stops if onDestroy cancels it.
        activityScope.launch {
            filePath?.let {
                val bitmap = withContext(Dispatchers.IO) {
                    loadBitmapWithCorrectOrientation(it)
                }
                // Views are touched only on the main thread; a null bitmap leaves the image view
                // empty.
                withContext(Dispatchers.Main) {
                    imageView.setImageBitmap(bitmap)
                }
            }
        }
    }

    private fun getRotationAngle(filePath: String): Int {
        val exif = ExifInterface(filePath)
        // For example, ORIENTATION_ROTATE_90 gives 90, while a missing tag or a mirrored
        // orientation gives 0.
        return when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    private fun rotateBitmap(source: Bitmap, angle: Int): Bitmap {
        val matrix = Matrix().apply {
            postRotate(angle.toFloat())
        }
        // With a 90 degree rotation, a 4000x3000 source yields a 3000x4000 bitmap; true enables
        // filtering while resampling.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    fun loadBitmapWithCorrectOrientation(filePath: String): Bitmap? {
        // A file that cannot be opened or decoded (deleted, corrupt) gives null: an empty view.
        val angle = try { getRotationAngle(filePath) } catch (e: IOException) { 0 }
        val bitmap = BitmapFactory.decodeFile(filePath)
        // Rotation runs only when it is needed and the decode succeeded, so a null bitmap passes
        // through unchanged.
        return if (angle != 0 && bitmap != null) rotateBitmap(bitmap, angle) else bitmap
    }
}
