package com.prilario.telecom.cameraxlibrary

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.prilario.telecom.cameraxlibrary.databinding.ActivityMainCameraBinding
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.launch

/**
 * The camera screen CameraViewPlugin.openCamera starts: preview, photo and video capture, gallery
 * pick, a strip of thumbnails. Ready returns RESULT_OK with the Parcelable list "mediaFiles";
 * Close returns RESULT_CANCELED.
 */
class MainActivityCamera : AppCompatActivity(), ThumbnailAdapter.OnThumbnailUpdateListener {
    private lateinit var viewBinding: ActivityMainCameraBinding
    private lateinit var viewModel: MediaFilesViewModel
    private lateinit var thumbnailAdapter: ThumbnailAdapter
    private lateinit var cameraExecutor: ExecutorService

    private var singleMode = false
    private var videoMode = false
    private var flashOn = false
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    private var camera: Camera? = null
    private var imageCapture: ImageCapture? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    private var recording: Recording? = null
    private var recordingStart = 0L
    private val timerHandler = Handler(Looper.getMainLooper())
    private val timerTick = object : Runnable {
        override fun run() {
            val seconds = (System.currentTimeMillis() - recordingStart) / 1000
            viewBinding.videoDurationText.text =
                String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
            timerHandler.postDelayed(this, 1000)
        }
    }

    private val permissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
            if (granted[Manifest.permission.CAMERA] == true) startCamera()
        }

    private val pickSingleLauncher =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) {
                lifecycleScope.launch {
                    viewModel.handleSingleMediaSelection(uri)
                    if (singleMode) openSingleViewer()
                }
            }
        }

    private val pickMultipleLauncher =
        registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
            if (uris.isNotEmpty()) viewModel.handleMultipleMediaSelection(uris)
        }

    // Single mode: the viewer's Ready keeps the file and returns it; its Close cleared it (retake)
    private val singleViewerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (viewModel.getMediaFiles().isNotEmpty()) handleReady()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        viewBinding = ActivityMainCameraBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        applySystemBarInsets(viewBinding.topRelativeLayout, viewBinding.linearLayout)
        cameraExecutor = Executors.newSingleThreadExecutor()

        singleMode = intent.getBooleanExtra("singleMode", false)
        val enableGalleryPick = intent.getBooleanExtra("enableGalleryPick", true)

        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[MediaFilesViewModel::class.java]
        MainApplication.viewModel = viewModel
        viewModel.setSavePathFile(intent.getStringExtra("savePath") ?: "CameraView")

        thumbnailAdapter = ThumbnailAdapter(mutableListOf(), this, this, viewModel)
        viewBinding.thumbnailsRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@MainActivityCamera, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(HorizontalSpaceItemDecoration())
            adapter = thumbnailAdapter
        }
        viewModel.mediaFiles.observe(this) { files -> showMediaFiles(files) }
        // A finished or cancelled job turns its progress cell back into a thumbnail
        lifecycleScope.launch {
            viewModel.processingJobs.collect { thumbnailAdapter.notifyDataSetChanged() }
        }

        viewBinding.openGalleryButton.isVisible = enableGalleryPick
        viewBinding.openGalleryButton.setOnClickListener { openGallery() }
        viewBinding.captureButton.setOnClickListener { if (videoMode) captureVideo() else takePhoto() }
        viewBinding.photoModeButton.setOnClickListener { setVideoMode(false) }
        viewBinding.videoModeButton.setOnClickListener { setVideoMode(true) }
        viewBinding.switchCameraButton.setOnClickListener { switchCamera() }
        viewBinding.toggleFlashButton.setOnClickListener { toggleFlash() }
        viewBinding.toggleFlashButtonEnd.setOnClickListener { toggleFlash() }
        viewBinding.hideThumbnailsButton.setOnClickListener {
            viewBinding.thumbnailsRecyclerView.isVisible = !viewBinding.thumbnailsRecyclerView.isVisible
        }
        viewBinding.zoomSeekBar.setMax(100)
        viewBinding.zoomSeekBar.setOnSeekBarChangeListener(object : VerticalSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: VerticalSeekBar, progress: Int, fromUser: Boolean) {
                camera?.cameraControl?.setLinearZoom(progress / 100f)
            }
        })
        viewBinding.zoomPlusView.setOnClickListener { stepZoom(10) }
        viewBinding.zoomMinusView.setOnClickListener { stepZoom(-10) }
        viewBinding.readyTextButton.setOnClickListener { handleReady() }
        viewBinding.closeButton.setOnClickListener { handleClose() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = handleClose()
        })
        setVideoMode(false)

        val needed = arrayOf(
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        if (needed.all { granted(it) }) startCamera() else permissionsLauncher.launch(needed)
    }

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    private fun showMediaFiles(files: List<MediaFile>?) {
        val list = files ?: emptyList()
        thumbnailAdapter.updateMediaFilesList(list.map { it.copy() })
        viewBinding.mediaCountText.text = list.size.toString()
        viewBinding.mediaCounterContainer.isVisible = list.isNotEmpty()
        viewBinding.readyTextButton.isVisible = list.isNotEmpty() && !singleMode
    }

    private fun startCamera() {
        if (!granted(Manifest.permission.CAMERA)) return
        val providerFuture = ProcessCameraProvider.getInstance(this)
        providerFuture.addListener({
            try {
                bindUseCases(providerFuture.get())
            } catch (e: Exception) {
                Log.e(TAG, "Camera start failed: ${e.message}")
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun bindUseCases(provider: ProcessCameraProvider) {
        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(viewBinding.viewFinder.surfaceProvider)
        }
        val selector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        provider.unbindAll()
        imageCapture = null
        videoCapture = null
        try {
            camera = if (videoMode) {
                val capture = VideoCapture.withOutput(Recorder.Builder().build())
                provider.bindToLifecycle(this, selector, preview, capture).also { videoCapture = capture }
            } else {
                val capture = ImageCapture.Builder()
                    .setFlashMode(if (flashOn) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF)
                    .build()
                provider.bindToLifecycle(this, selector, preview, capture).also { imageCapture = capture }
            }
            if (videoMode && flashOn) camera?.cameraControl?.enableTorch(true)
            camera?.cameraControl?.setLinearZoom(viewBinding.zoomSeekBar.getProgress() / 100f)
        } catch (e: Exception) {
            Log.e(TAG, "Use case binding failed: ${e.message}")
        }
    }

    private fun takePhoto() {
        val capture = imageCapture ?: return
        val uniqueId = UUID.randomUUID().toString()
        val photoFileName = "photo_$uniqueId.jpg"
        val photoFile = File(viewModel.cameraxAppDirectory, photoFileName)
        val options = ImageCapture.OutputFileOptions.Builder(photoFile).build()
        capture.takePicture(options, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                viewModel.cameraImageSave(outputFileResults, uniqueId, photoFileName, photoFile) {
                    if (singleMode) runOnUiThread { openSingleViewer() }
                }
            }

            override fun onError(exception: ImageCaptureException) {
                Log.e(TAG, "Photo capture failed: ${exception.message}")
                photoFile.delete()
            }
        })
    }

    @SuppressLint("MissingPermission")
    private fun captureVideo() {
        val capture = videoCapture ?: return
        recording?.let {
            it.stop()
            recording = null
            return
        }
        val uniqueId = UUID.randomUUID().toString()
        val videoFile = File(viewModel.cameraxAppDirectory, "video_$uniqueId.mp4")
        val pending = capture.output.prepareRecording(this, FileOutputOptions.Builder(videoFile).build())
        if (granted(Manifest.permission.RECORD_AUDIO)) pending.withAudioEnabled()
        recording = pending.start(ContextCompat.getMainExecutor(this)) { event ->
            when (event) {
                is VideoRecordEvent.Start -> {
                    recordingStart = System.currentTimeMillis()
                    viewBinding.captureButton.isRecording = true
                    viewBinding.videoDurationTextContainer.isVisible = true
                    viewBinding.switchModeContainer.isVisible = false
                    timerHandler.post(timerTick)
                }

                is VideoRecordEvent.Finalize -> {
                    timerHandler.removeCallbacks(timerTick)
                    recording = null
                    viewBinding.captureButton.isRecording = false
                    viewBinding.videoDurationTextContainer.isVisible = false
                    viewBinding.switchModeContainer.isVisible = true
                    if (event.hasError()) {
                        Log.e(TAG, "Video capture failed: ${event.error}")
                        videoFile.delete()
                    } else {
                        viewModel.cameraVideoSave(uniqueId, videoFile) {
                            if (singleMode) runOnUiThread { openSingleViewer() }
                        }
                    }
                }
            }
        }
    }

    private fun setVideoMode(video: Boolean) {
        if (recording != null) return
        val changed = videoMode != video
        videoMode = video
        viewBinding.captureButton.isVideoMode = video
        viewBinding.photoModeButton.isSelected = !video
        viewBinding.videoModeButton.isSelected = video
        viewBinding.videoDurationTextContainer.isVisible = false
        if (changed) startCamera()
    }

    private fun switchCamera() {
        if (recording != null) return
        lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
            CameraSelector.LENS_FACING_FRONT
        } else {
            CameraSelector.LENS_FACING_BACK
        }
        viewBinding.switchCameraButton.setImageResource(
            if (lensFacing == CameraSelector.LENS_FACING_FRONT) R.drawable.ic_camera_swap_front else R.drawable.ic_camera_swap
        )
        startCamera()
    }

    private fun toggleFlash() {
        flashOn = !flashOn
        val icon = if (flashOn) R.drawable.ic_flash_on else R.drawable.ic_flash_off
        viewBinding.toggleFlashButton.setImageResource(icon)
        viewBinding.toggleFlashButtonEnd.setImageResource(icon)
        imageCapture?.flashMode = if (flashOn) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
        if (videoMode) camera?.cameraControl?.enableTorch(flashOn)
    }

    private fun stepZoom(step: Int) {
        val seekBar = viewBinding.zoomSeekBar
        seekBar.setProgress((seekBar.getProgress() + step).coerceIn(seekBar.getMin(), seekBar.getMax()))
        camera?.cameraControl?.setLinearZoom(seekBar.getProgress() / 100f)
    }

    private fun openGallery() {
        val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
        if (singleMode) pickSingleLauncher.launch(request) else pickMultipleLauncher.launch(request)
    }

    private fun openSingleViewer() {
        if (isFinishing || viewModel.getMediaFiles().isEmpty()) return
        singleViewerLauncher.launch(Intent(this, SingleMediaViewerActivity::class.java))
    }

    private fun handleReady() {
        // Files still being processed have no paths yet: Ready waits for them
        if (viewModel.processingJobs.value.isNotEmpty()) return
        val result = Intent().putParcelableArrayListExtra("mediaFiles", viewModel.getMediaFiles())
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    private fun handleClose() {
        recording?.stop()
        viewModel.processingJobs.value.keys.forEach { viewModel.cancelProcessing(it) }
        viewModel.clearMediaFiles(true) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onThumbnailDeleted(mediaFile: MediaFile) {
        viewModel.removeMediaFile(mediaFile.id)
    }

    override fun onThumbnailCanceled(mediaFile: MediaFile) {
        viewModel.cancelProcessing(mediaFile.id)
    }

    override fun onDestroy() {
        super.onDestroy()
        timerHandler.removeCallbacks(timerTick)
        cameraExecutor.shutdown()
    }

    companion object {
        private const val TAG = "MainActivityCamera"
    }
}
