/*
 * Turns the compressor's callbacks into the outcome of a suspended coroutine. Every terminal
 * callback settles the given continuation once, so the waiting caller either resumes, throws or is
 * cancelled. Success resumes with Unit. A failure either copies the input to the output path and
 * resumes, or resumes with an exception. A cancel cancels the continuation.
 */
package com.prilario.telecom.cameraxlibrary

import android.util.Log
import com.prilario.telecom.lightcompressorlibrary.CompressionListener
import com.prilario.telecom.lightcompressorlibrary.VideoCompressor
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class CompressVideoListener(
    private val inputFile: File,
    private val compressor: VideoCompressor,
    private val continuation: CancellableContinuation<Unit>,
    private val outputFile: File
) : CompressionListener {
    override fun onStart(index: Int) {
        Log.d("MediaProcess", "onStart: $inputFile for compressor: $compressor")
    }

    /**
     * Progress is ignored because only the terminal callbacks touch the continuation.
     */
    override fun onProgress(index: Int, percent: Float) {
    }

    override fun onSuccess(index: Int, size: Long, path: String?) {
        Log.d("MediaProcess", "onSuccess: $inputFile for compressor: $compressor")
        continuation.resume(Unit)
    }

    override fun onFailure(index: Int, failureMessage: String) {
        Log.d("MediaProcess", "onFailure: $inputFile for compressor: $compressor")
        // Only this exact message leads to copying the original unchanged to outputFile, so the
        // caller still finds a file there and carries on as if compression had succeeded.
        if (failureMessage == "The provided bitrate is smaller than what is needed for compression try to set isMinBitRateEnabled to false") {
            try {
                inputFile.copyTo(outputFile, overwrite = true)
                continuation.resume(Unit)
            } catch (e: Exception) {
                // A failed copy reaches the caller as a RuntimeException that carries the copy
                // error's message.
                continuation.resumeWithException(
                    RuntimeException(
                        "Failed to copy video file: ${e.message}")
                )
            }
        } else
            continuation.resumeWithException(
                RuntimeException(
                    "Failed to compress video file: $failureMessage"
                )
            )
    }

    override fun onCancelled(index: Int) {
        Log.d("MediaProcess", "onCancelled: $inputFile for compressor: $compressor")
        // Cancelling makes the suspended caller throw a CancellationException instead of resuming.
        continuation.cancel(CancellationException("Compression cancelled"))
    }
}
