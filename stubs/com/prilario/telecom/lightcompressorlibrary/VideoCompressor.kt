/*
 * Stand-in for the light compressor library's VideoCompressor (not served here; the real one
 * re-encodes through the device's MediaCodec). It writes each input, unchanged, to the file the
 * storage configuration names and reports start, progress, success, failure and cancel.
 */
package com.prilario.telecom.lightcompressorlibrary

import android.content.Context
import android.net.Uri
import com.prilario.telecom.lightcompressorlibrary.config.AppSpecificStorageConfiguration
import com.prilario.telecom.lightcompressorlibrary.config.Configuration
import java.io.File
import kotlin.concurrent.thread

class VideoCompressor {
    @Volatile
    private var cancelled = false

    fun start(
        context: Context,
        uris: List<Uri>,
        appSpecificStorageConfiguration: AppSpecificStorageConfiguration,
        configureWith: Configuration,
        listener: CompressionListener
    ) {
        val directory = File(context.filesDir, appSpecificStorageConfiguration.subFolderName ?: "")
        thread {
            uris.forEachIndexed { index, uri ->
                listener.onStart(index)
                val output = File(directory, configureWith.videoNames.getOrNull(index) ?: "${System.currentTimeMillis()}.mp4")
                try {
                    directory.mkdirs()
                    context.contentResolver.openInputStream(uri)!!.use { input ->
                        output.outputStream().use { out ->
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            // Progress counts the bytes copied against input.available(), not
                            // encoding progress as the library reports it, and is capped at 100.
                            val total = input.available().coerceAtLeast(1).toFloat()
                            var copied = 0L
                            while (true) {
                                if (cancelled) {
                                    out.close(); output.delete()
                                    listener.onCancelled(index)
                                    return@thread
                                }
                                val read = input.read(buffer)
                                if (read < 0) break
                                out.write(buffer, 0, read)
                                copied += read
                                listener.onProgress(index, (copied * 100f / total).coerceAtMost(100f))
                            }
                        }
                    }
                    listener.onSuccess(index, output.length(), output.absolutePath)
                } catch (e: Exception) {
                    output.delete()
                    listener.onFailure(index, e.message ?: e.toString())
                }
            }
        }
    }

    fun cancel() {
        cancelled = true
    }
}
