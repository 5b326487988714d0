package com.prilario.telecom.appextensionslibrary.facenet

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import java.io.IOException

object BitmapUtils {

    @Throws(IOException::class)
    fun getBitmapFromUri(contentResolver: ContentResolver, uri: Uri): Bitmap {
        val stream = contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        return stream.use { BitmapFactory.decodeStream(it) } ?: throw IOException("Cannot decode $uri")
    }

    fun rotateBitmap(source: Bitmap, degrees: Float): Bitmap {
        if (degrees % 360f == 0f) return source
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, false)
    }

    fun rotateBitmap(source: Bitmap, degrees: Int): Bitmap = rotateBitmap(source, degrees.toFloat())

    /** The part of the bitmap inside rect, clipped to the bitmap (at least one pixel). */
    fun cropRectFromBitmap(source: Bitmap, rect: Rect): Bitmap {
        val left = rect.left.coerceIn(0, source.width - 1)
        val top = rect.top.coerceIn(0, source.height - 1)
        val width = (rect.right.coerceAtMost(source.width) - left).coerceAtLeast(1)
        val height = (rect.bottom.coerceAtMost(source.height) - top).coerceAtLeast(1)
        return Bitmap.createBitmap(source, left, top, width, height)
    }
}
