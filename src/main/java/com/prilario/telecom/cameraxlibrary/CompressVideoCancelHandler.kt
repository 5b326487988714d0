/*
 * Completion handler that logs the input file and compressor, then cancels that compressor when
 * the coroutine waiting on it is cancelled, whatever the cause.
 */
package com.prilario.telecom.cameraxlibrary

import android.util.Log
import com.prilario.telecom.lightcompressorlibrary.VideoCompressor
import java.io.File
import kotlinx.coroutines.CompletionHandler

internal class CompressVideoCancelHandler(
    private val inputFile: File,
    private val compressor: VideoCompressor
) : CompletionHandler {
    override fun invoke(cause: Throwable?) {
        Log.d("MediaProcess", "invokeOnCancellation: $inputFile for compressor: $compressor")
        compressor.cancel()
    }
}
