/*
 * Shows one media file, either an image or a video, from a path and a type code passed in the
 * fragment arguments. For type 1, onCreateView decodes the image off the main thread and rotates
 * it to match its EXIF orientation. For type 2, it builds an ExoPlayer and binds it to the
 * PlayerView. The player is released in onPause and rebuilt in onResume, and onDestroyView also
 * cancels the coroutine scope so image loading stops along with the view.
 */
package com.prilario.telecom.cameraxlibrary

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MediaFragment : Fragment() {
    private val supervisor = SupervisorJob()
    private val fragmentScope = CoroutineScope(Dispatchers.Default + supervisor)

    private lateinit var view: View
    private var filePath: String? = null
    private var fileType: Int? = null
    var exoPlayer: ExoPlayer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        view = inflater.inflate(R.layout.fragment_media, container, false)
        val imageView = view.findViewById<ImageView>(R.id.imageView)
        val videoView = view.findViewById<PlayerView>(R.id.videoView)
        // With no arguments this is null, and a missing key gives 0; neither matches a branch
        // below, so both views keep their layout visibility.
        fileType = arguments?.getInt("fileType")
        filePath = arguments?.getString("filePath")
        when (fileType) {
            1 -> { // Image
                imageView.visibility = View.VISIBLE
                videoView.visibility = View.INVISIBLE
                loadImage(filePath, imageView)
            }
            2 -> { // Video
                videoView.visibility = View.VISIBLE
                imageView.visibility = View.INVISIBLE
                filePath?.let { initializePlayer(videoView, it) }
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        if (fileType == 2) {
            val videoView = view.findViewById<PlayerView>(R.id.videoView)
            // On first display onCreateView has already built a player, so the null check makes
            // this call do nothing. After onPause it builds a new player that starts the video
            // from the beginning.
            filePath?.let { initializePlayer(videoView, it) }
        }
    }

    override fun onPause() {
        super.onPause()
        if (fileType == 2) {
            exoPlayer?.release()
            // Clearing the field is what lets onResume's null check create a fresh player.
            exoPlayer = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        exoPlayer?.release()
        exoPlayer = null
        fragmentScope.cancel()
    }

    private fun initializePlayer(videoView: PlayerView, videoUri: String) {
        try {
            // The guard stops a second player from being built while one exists.
            if (exoPlayer == null) {
                exoPlayer = ExoPlayer.Builder(requireContext()).build()
                videoView.player = exoPlayer
                val mediaItem = MediaItem.fromUri(videoUri)
                exoPlayer?.apply {
                    setMediaItem(mediaItem)
                    prepare()
                    play()
                }
            }
        } catch (e: Exception) {
            Log.e("initializePlayer", "Error during player initialization: ${e.message}")
        }
    }

    // Decodes the bitmap on the IO dispatcher, then sets it on the main thread
    private fun loadImage(filePath: String?, imageView: ImageView) {
        // The coroutine starts on the Default dispatcher, and the decoding runs on IO.
        fragmentScope.launch {
            filePath?.let {
                val bitmap = withContext(Dispatchers.IO) {
                    loadBitmapWithCorrectOrientation(it)
                }
                // Setting the bitmap touches the view, so this step must run on the main thread.
                withContext(Dispatchers.Main) {
                    imageView.setImageBitmap(bitmap)
                }
            }
        }
    }

    private fun getRotationAngle(filePath: String): Int {
        val exif = ExifInterface(filePath)
        // A file without the orientation tag falls back to NORMAL and so gets angle 0.
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        // Any orientation value not listed here, including the mirrored ones, also maps to 0, so
        // those images are not rotated.
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    private fun rotateBitmap(source: Bitmap, angle: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        // For example, angle 90 on a 4000x3000 bitmap yields a 3000x4000 copy, and filtering
        // smooths the resampling.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    private fun loadBitmapWithCorrectOrientation(filePath: String): Bitmap? {
        val angle = getRotationAngle(filePath)
        // decodeFile returns null when the file cannot be decoded.
        var bitmap: Bitmap? = BitmapFactory.decodeFile(filePath)
        if (angle != 0) {
            bitmap = rotateBitmap(bitmap!!, angle)
        }
        return bitmap
    }

    companion object {
        /**
         * The argument keys must match the ones onCreateView reads, where 1 means image and 2
         * means video.
         */
        fun newInstance(filePath: String?, fileType: Int) = MediaFragment().apply {
            arguments = Bundle().apply {
                putInt("fileType", fileType)
                putString("filePath", filePath)
            }
        }
    }
}
