/*
 * Compresses one video file into a named output with a fixed configuration, and suspends the
 * calling coroutine until the compressor's listener resumes it. A CompressVideoListener receives
 * the continuation, and a CompressVideoCancelHandler stops the compressor if the coroutine is
 * cancelled first.
 */
package com.prilario.telecom.cameraxlibrary

import android.net.Uri
import android.util.Log
import com.prilario.telecom.lightcompressorlibrary.VideoCompressor
import com.prilario.telecom.lightcompressorlibrary.VideoQuality
import com.prilario.telecom.lightcompressorlibrary.config.AppSpecificStorageConfiguration
import com.prilario.telecom.lightcompressorlibrary.config.Configuration
import java.io.File
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun MediaFilesViewModel.compressVideo(
    inputFile: File,
    outputFile: File
) {
    // The output name comes from outputFile.name, while the quality, bitrate and resolution
    // settings are the same for every call.
    val config = Configuration(
        quality = VideoQuality.VERY_HIGH,
        isMinBitrateCheckEnabled = true,
        videoBitrateInMbps = 4,
        keepOriginalResolution = false,
        videoNames = listOf(outputFile.name)
    )

    val compressor = VideoCompressor()
    Log.d("MediaProcess", "Created new VideoCompressor: $compressor for file: $inputFile")
    suspendCancellableCoroutine<Unit> { continuation ->
        compressor.start(
            context = context,
            uris = listOf(Uri.fromFile(inputFile)),
            appSpecificStorageConfiguration = AppSpecificStorageConfiguration(_savePath.value!!),
            configureWith = config,
            listener = CompressVideoListener(inputFile, compressor, continuation, outputFile)
        )

        // Stop the running compression when the coroutine is cancelled
        continuation.invokeOnCancellation(CompressVideoCancelHandler(inputFile, compressor))

    }
}
