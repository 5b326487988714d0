/*
 * Wraps an OkHttp ResponseBody so that reading its content reports the cumulative bytes read and
 * the total length through onProgress. The source is wrapped and buffered once, on first use. Each
 * read adds to a running total and calls back only when the whole percent has risen by at least
 * one since the last report or more than a second has passed. Content type and length pass
 * straight through from the wrapped body.
 */
package com.prilario.telecom.appextensionslibrary.map.service

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

class ProgressResponseBody(
    private val responseBody: ResponseBody,
    private val onProgress: (Long, Long) -> Unit
) : ResponseBody() {

    /**
     * Cached so repeated source() calls return the same stream and the byte count is never reset.
     */
    private var bufferedSource: BufferedSource? = null

    private var lastProgress = 0
    private var lastUpdateTime = System.currentTimeMillis()

    override fun contentType(): MediaType? = responseBody.contentType()
    override fun contentLength(): Long = responseBody.contentLength()
    override fun source(): BufferedSource {
        if (bufferedSource == null) {
            bufferedSource = wrapSource(responseBody.source()).buffer()
        }
        return bufferedSource!!
    }

    private fun wrapSource(source: Source): Source {
        return object : ForwardingSource(source) {
            var totalBytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // -1 marks end of stream and is returned without a callback.
                if (bytesRead != -1L) {
                    totalBytesRead += bytesRead
                    val contentLen = contentLength()
                    // With an unknown length, progress stays 0, so callbacks then come only from
                    // the one-second rule.
                    val progress = if (contentLen > 0) ((totalBytesRead.toDouble() / contentLen) * 100).toInt() else 0

                    // Report only when progress grows by a percent or a second has passed
                    val now = System.currentTimeMillis()
                    if (progress >= lastProgress + 1 || (now - lastUpdateTime) > 1000) {
                        onProgress(totalBytesRead, contentLen)
                        lastProgress = progress
                        lastUpdateTime = now
                    }
                }
                return bytesRead
            }
        }
    }
}
