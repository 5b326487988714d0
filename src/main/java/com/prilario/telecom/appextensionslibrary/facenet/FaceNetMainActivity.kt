/*
 * Runs a camera-based face check that compares live frames against one face embedding stored for
 * the user named in the "user_id" Intent extra. onCreate builds the FaceNet model and passes it to
 * both FrameAnalyser and FileReader, then either asks for camera permission or binds a CameraX
 * preview with an analysis use case that feeds frames to FrameAnalyser on a single background
 * thread. Meanwhile a coroutine loads the user's stored embedding from AppRepository, parses it
 * from JSON and gives it to FrameAnalyser as the only known face. When FrameAnalyser reports a
 * match, the activity returns RESULT_OK and finishes; if no embedding is stored, it sends the user
 * to RegisterActivity instead. A second path lets the user pick a folder of labelled photos, which
 * FileReader turns into embeddings that replace the face list.
 */
package com.prilario.telecom.appextensionslibrary.facenet

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.text.method.ScrollingMovementMethod
import android.util.Size
import android.view.View
import android.view.WindowInsets
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import com.prilario.telecom.appextensionslibrary.R
import com.prilario.telecom.appextensionslibrary.database.AppRepository
import com.prilario.telecom.appextensionslibrary.databinding.FacenetActivityMainBinding
import com.prilario.telecom.appextensionslibrary.facenet.model.FaceNetModel
import com.prilario.telecom.appextensionslibrary.facenet.model.Models
import com.google.common.util.concurrent.ListenableFuture
import java.io.IOException
import java.util.concurrent.Executors
import kotlinx.coroutines.launch
import org.json.JSONArray

class FaceNetMainActivity : AppCompatActivity() {
  private lateinit var activityMainBinding: FacenetActivityMainBinding
  private lateinit var previewView: PreviewView
  private lateinit var frameAnalyser: FrameAnalyser
  private lateinit var faceNetModel: FaceNetModel
  private lateinit var fileReader: FileReader
  private lateinit var repository: AppRepository
  private lateinit var sharedPreferences: SharedPreferences
  /**
   * The same value goes to the bounding-box overlay and to the camera selector, so both work from
   * the same lens.
   */
  private var cameraFacing = CameraSelector.LENS_FACING_FRONT
  private val useGpu = true
  private val useXNNPack = true
  private val modelInfo = Models.FACENET
  private val SERIALIZED_DATA_FILENAME = "image_data"
  private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
  /**
   * One thread means frames are analysed one at a time and off the main thread; onDestroy shuts it
   * down.
   */
  private val executor = Executors.newSingleThreadExecutor()
  /**
   * Activity result launchers must be registered before the activity starts, so this one is a
   * field initialiser. If permission is denied, the dialog loops: OK asks again and CLOSE ends the
   * activity.
   */
  private val cameraPermissionLauncher =
    registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
      if (isGranted) {
        startCameraPreview()
      } else {
        val alertDialog = AlertDialog.Builder(this).apply {
          setTitle(getString(R.string.face_id_title))
          setMessage(getString(R.string.face_id_verification_required))
          setCancelable(false)
          setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
            requestCameraPermission()
          }
          setNegativeButton("CLOSE") { dialog, _ ->
            dialog.dismiss()
            finish()
          }
          create()
        }
        alertDialog.show()
      }
    }
  /**
   * Each non-hidden subfolder of the picked tree is an identity, and its name becomes the label
   * for every image inside it. For example, a tree with "alice" (3 photos) and ".thumbnails"
   * yields three pairs labelled "alice".
   */
  private val directoryAccessLauncher =
    registerForActivityResult(
      ActivityResultContracts.StartActivityForResult()
    ) { res: ActivityResult ->
      res.data?.data?.let { uri ->
        val directoryUri = DocumentsContract.buildChildDocumentsUriUsingTree(
          uri,
          DocumentsContract.getTreeDocumentId(uri)
        )
        val imageDir = DocumentFile.fromTreeUri(this, directoryUri)!!
        val images = ArrayList<Pair<String, Bitmap>>()
        var errorFound = false
        if (imageDir.listFiles().isNotEmpty()) {
          for (eachDir in imageDir.listFiles()) {
            if (!eachDir.name.toString().startsWith(".")) { // ignore directories like .thumbnails, and other similar directories
              // Once one image fails, later subfolders are skipped, but the loop over subfolders
              // keeps going.
              if (eachDir.isDirectory && !errorFound) {
                val identity = eachDir.name!!
                for (eachImageFile in eachDir.listFiles()) {
                  if (!eachImageFile.name.toString().startsWith(".")) { // ignore hidden files like .thumbnails.jpg, and other similar files
                    try {
                      images.add(
                        Pair(identity, getFixedBitmap(eachImageFile.uri))
                      )
                    } catch (e: Exception) {
                      errorFound = true
                      Logger.log("Could not parse an image in $identity directory. " +
                              "Make sure that the file structure is as described in the README of the project and then restart the app.")
                      // This break only leaves the loop over the current subfolder's files.
                      break
                    }
                  }
                }
                // This counts every non-hidden file, including ones that failed to parse, so it
                // can be higher than the number of images actually added.
                val numImages = eachDir.listFiles().filter { it.name?.startsWith(".") == false }.size
                Logger.log("Found $numImages images in $identity directory")
              }
            }
          }
          // Subfolders with no usable files, or loose files with no subfolder, leave the list
          // empty, and that is treated as an error.
          if (images.isEmpty() && !errorFound) {
            errorFound = true
            Logger.log("No valid images found in the selected directory. " +
                    "Make sure sub-directories contain image files.")
          }
        } else {
          errorFound = true
          Logger.log("The selected folder doesn't contain any directories. " +
                  "Make sure that the file structure is as described in the README of the project and then restart the app.")
        }

        if (!errorFound) {
          // FileReader reports its embeddings back through fileReaderCallback.
          fileReader.run(images, fileReaderCallback)
          Logger.log("Detecting faces in ${images.size} images ...")
        } else {
          val alertDialog = AlertDialog.Builder(this).apply {
            setTitle("Error while parsing directory")
            setMessage("There were some errors while parsing the directory. Please see the log below. Make sure that the file structure is " +
                    "as described in the README of the project and then tap RESELECT")
            setCancelable(false)
            setPositiveButton("RESELECT") { dialog, _ ->
              dialog.dismiss()
              launchChooseDirectoryIntent()
            }
            setNegativeButton("CANCEL") { dialog, _ ->
              dialog.dismiss()
              this@FaceNetMainActivity.finish()
            }
            create()
          }
          alertDialog.show()
        }
      }
    }

  private val fileReaderCallback =
    object : FileReader.ProcessCallback {
      // The images counted in numImagesWithNoFaces are not used here; only the labelled embeddings
      // reach FrameAnalyser.
      override fun onProcessCompleted(data: ArrayList<Pair<String, FloatArray>>, numImagesWithNoFaces: Int) {
        frameAnalyser.setFaceList(data)
        Logger.log(getString(R.string.face_id_title))
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    /* -~-~-~-~-~-~-~-~-~-~-~-~- SYSTEM UI FOR EDGE TO EDGE DISPLAY -~-~-~-~-~-~-~-~-~-~-~-~- */
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // ----------------- new api --------------------------

      window.decorView.windowInsetsController!!.hide(WindowInsets.Type.statusBars())
    } else {
      // Before API 30 (R) the status bar is hidden with the fullscreen system UI flag.
      @Suppress("DEPRECATION")
      // ----------------- old api --------------------------
      window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
    }
    /* -~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~- */

    activityMainBinding = FacenetActivityMainBinding.inflate(layoutInflater)
    setContentView(activityMainBinding.root)

    /* -~-~-~-~-~-~-~-~-~-~-~-~- SYSTEM UI FOR EDGE TO EDGE DISPLAY -~-~-~-~-~-~-~-~-~-~-~-~- */
    // Adds navigation bar insets padding to the bottom container
    ViewCompat.setOnApplyWindowInsetsListener(activityMainBinding.root) { v: View, windowInsets: WindowInsetsCompat ->
      val insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())

      // convert 16dp to pixels
      val margin16 = (16 * resources.displayMetrics.density).toInt()

      // Only the bottom padding changes. For example, at density 2.75 the margin is 44 px, so a 48
      // px navigation bar gives 92 px of bottom padding.
      activityMainBinding.bottomContainer.setPadding(
          activityMainBinding.bottomContainer.paddingLeft,
          activityMainBinding.bottomContainer.paddingTop,
          activityMainBinding.bottomContainer.paddingRight,
          insets.bottom + margin16)

      // The insets are returned unconsumed, so child views still receive them.
      windowInsets
    }
    /* -~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~-~- */

    previewView = activityMainBinding.previewView

    // Logger holds one shared text view. onResume rebinds it, and onPause clears it only while it
    // still points at this view.
    Logger.logTextView = activityMainBinding.logTextview
    Logger.logTextView?.movementMethod = ScrollingMovementMethod()
    activityMainBinding.bboxOverlay.cameraFacing = cameraFacing
    // The overlay must be allowed to draw, and it is put above the preview surface so the boxes
    // stay visible.
    activityMainBinding.bboxOverlay.setWillNotDraw(false)
    activityMainBinding.bboxOverlay.setZOrderOnTop(true)

    // Closing by hand always returns RESULT_CANCELED to the caller.
    activityMainBinding.btnClose.setCustomClickListener {
      setResult(Activity.RESULT_CANCELED)
      finish()
    }

    // Retrieve userId from Intent extras
    val userId = intent.getStringExtra("user_id")
      ?: error("FaceNetMainActivity requires 'user_id' Intent extra")

    // Initialize dependencies
    faceNetModel = FaceNetModel(this, modelInfo, useGpu, useXNNPack)

    // The match callback may run on the analysis thread, so the toast, the result and finish() are
    // moved to the UI thread.
    frameAnalyser = FrameAnalyser(this, activityMainBinding.bboxOverlay, faceNetModel).apply {
      setOnFaceIdentified {
        runOnUiThread {
          Toast.makeText(this@FaceNetMainActivity, getString(R.string.face_id_person_identified), Toast.LENGTH_SHORT).show()
          setResult(Activity.RESULT_OK)
          finish()
        }
      }
    }
    fileReader = FileReader(faceNetModel)

    repository = AppRepository(applicationContext)

    // We'll only require the CAMERA permission from the user.
    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
      != PackageManager.PERMISSION_GRANTED
    ) {
      // Once permission is granted, the launcher's callback starts the preview.
      requestCameraPermission()
    } else {
      startCameraPreview()
    }

    sharedPreferences = this.getSharedPreferences(
      getString(R.string.app_name), Context.MODE_PRIVATE
    )

    // Launch a coroutine to load the stored face embedding for this user
    lifecycleScope.launch {
      // Check if embedding for this user already exists
      val faceAuth = repository.getFaceAuth(userId)

      // The coroutine runs on lifecycleScope's main dispatcher, so dialogs can be built here
      // directly, and it is cancelled when the activity is destroyed.
      if (faceAuth == null) {
        // No data -> prompt to register
        AlertDialog.Builder(this@FaceNetMainActivity).apply {
          setTitle(getString(R.string.face_id_no_faces_registered))
          setMessage(getString(R.string.face_id_register_first))
          setCancelable(false)
          setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
            // The user id is forwarded so registration stores the embedding under the same key.
            // finish() keeps this screen from reappearing when the user navigates back from
            // registration.
            val regIntent = Intent(this@FaceNetMainActivity, RegisterActivity::class.java).apply {
              putExtra("user_id", userId)
            }
            startActivity(regIntent)
            finish()
          }
          create()
        }.show()
      } else {
        // Parse JSON into FloatArray
        val storedEmbedding = try {
          // The stored embedding is expected to be a JSON array of numbers; for example,
          // "[0.12,-0.5]" becomes a FloatArray of size 2. Any parse error gives null, and then no
          // face list is set at all.
          JSONArray(faceAuth.embedding).run {
            FloatArray(length()) { idx -> getDouble(idx).toFloat() }
          }
        } catch (e: Exception) { null }
        if (storedEmbedding != null) {
          // Populate FrameAnalyser with known embedding
          frameAnalyser.setFaceList(
            arrayListOf(Pair(getString(R.string.face_id_owner), storedEmbedding))
          )
          // The identification handler is set again here, without the runOnUiThread wrapper used
          // at construction.
          frameAnalyser.setOnFaceIdentified {
            setResult(Activity.RESULT_OK)
            finish()
          }
          Logger.log(getString(R.string.face_id_liveness_confirmed))
        }
      }
    }
  }

  private fun startCameraPreview() {
    // getInstance completes asynchronously. The listener runs on the main executor because use
    // cases are bound from there.
    cameraProviderFuture = ProcessCameraProvider.getInstance(this)
    cameraProviderFuture.addListener({
      bindPreview(cameraProviderFuture.get())
    }, ContextCompat.getMainExecutor(this))
  }

  @SuppressLint("UnsafeOptInUsageError")
  private fun bindPreview(cameraProvider: ProcessCameraProvider) {
    val preview = Preview.Builder().build()
    val cameraSelector: CameraSelector = CameraSelector.Builder()
      .requireLensFacing(cameraFacing)
      .build()
    preview.setSurfaceProvider(previewView.surfaceProvider)
    // KEEP_ONLY_LATEST drops frames that arrive while the analyser is still busy. RGBA_8888 output
    // gives the analyser RGBA frames instead of the default YUV.
    val imageFrameAnalysis = ImageAnalysis.Builder()
      .setTargetResolution(Size(480, 640))
      .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST) // Only recent frame is taken, not all frames are queued
      .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
      .build()
    imageFrameAnalysis.setAnalyzer(executor, frameAnalyser)
    cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageFrameAnalysis)
  }

  /**
   * Request the CAMERA permission from the user.
   */
  private fun requestCameraPermission() {
    cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
  }

  /**
   * Tell user how to select a directory and launch the intent.
   */
  private fun showSelectDirectoryDialog() {
    // The dialog cannot be cancelled by tapping outside it; SELECT is its only button and opens
    // the folder picker.
    val alertDialog = AlertDialog.Builder(this).apply {
      setTitle("Select Images Directory")
      setMessage("As mentioned in the project's README file, please select a directory which contains the images.")
      setCancelable(false)
      setPositiveButton("SELECT") { dialog, _ ->
        dialog.dismiss()
        launchChooseDirectoryIntent()
      }
      create()
    }
    alertDialog.show()
  }

  /**
   *  Launch intent to select a directory.
   */
  private fun launchChooseDirectoryIntent() {
    // ACTION_OPEN_DOCUMENT_TREE returns a tree URI, which directoryAccessLauncher walks as
    // subfolders of images.
    directoryAccessLauncher.launch(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE))
  }

  @Throws(IOException::class)
  private fun getFixedBitmap(imageFileUri: Uri): Bitmap {
    var imageBitmap = BitmapUtils.getBitmapFromUri(contentResolver, imageFileUri)
    val exifInterface = ExifInterface(contentResolver.openInputStream(imageFileUri)!!)
    imageBitmap =
      when (exifInterface.getAttributeInt(
        ExifInterface.TAG_ORIENTATION,
        ExifInterface.ORIENTATION_UNDEFINED
      )) {
        // Only the three rotation tags are handled; mirrored or undefined orientations leave the
        // bitmap as it was decoded.
        ExifInterface.ORIENTATION_ROTATE_90 -> BitmapUtils.rotateBitmap(imageBitmap, 90f)
        ExifInterface.ORIENTATION_ROTATE_180 -> BitmapUtils.rotateBitmap(imageBitmap, 180f)
        ExifInterface.ORIENTATION_ROTATE_270 -> BitmapUtils.rotateBitmap(imageBitmap, 270f)
        else -> imageBitmap
      }
    return imageBitmap
  }


  override fun onResume() {
    super.onResume()
    Logger.logTextView = activityMainBinding.logTextview // bind to logger when in foreground
  }

  override fun onDestroy() {
    super.onDestroy()
    // shutdown() stops new frames from being queued, but a task already running may still finish.
    executor.shutdown()
  }

  override fun onPause() {
    super.onPause()
      if (Logger.logTextView == activityMainBinding.logTextview) {
          Logger.logTextView = null // unbind from logger when in background
      }
  }

  companion object {
    /**
     * Lets code without an instance of this activity append text to the shared log view.
     */
    fun setMessage(message: String) {
      Logger.log(message)
    }
    }

}
