package com.prilario.telecom.appextensionslibrary.facenet.model

import android.content.Context
import android.graphics.Bitmap
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Description of a face-embedding model: its asset, the input side in pixels, the embedding
 * length, and the cosine similarity above which two embeddings are the same person.
 */
data class ModelInfo(
    val assetsFilename: String,
    val cosineThreshold: Float,
    val outputDims: Int,
    val inputDims: Int
)

object Models {
    val FACENET = ModelInfo("facenet.tflite", 0.8f, 128, 160)

    /** Reads a model asset into the direct buffer the interpreter takes. */
    internal fun loadModel(context: Context, assetsFilename: String): ByteBuffer {
        val bytes = context.assets.open(assetsFilename).use { it.readBytes() }
        return ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder()).apply {
            put(bytes)
            rewind()
        }
    }

    /** Scales the bitmap to size x size and writes its RGB values, each mapped by [normalize], as floats. */
    internal fun toInputBuffer(bitmap: Bitmap, size: Int, normalize: (FloatArray) -> Unit): ByteBuffer {
        val scaled = Bitmap.createScaledBitmap(bitmap, size, size, true)
        val pixels = IntArray(size * size)
        scaled.getPixels(pixels, 0, size, 0, 0, size, size)
        val values = FloatArray(pixels.size * 3)
        pixels.forEachIndexed { i, p ->
            values[i * 3] = ((p shr 16) and 0xFF).toFloat()
            values[i * 3 + 1] = ((p shr 8) and 0xFF).toFloat()
            values[i * 3 + 2] = (p and 0xFF).toFloat()
        }
        normalize(values)
        val buffer = ByteBuffer.allocateDirect(values.size * Float.SIZE_BYTES).order(ByteOrder.nativeOrder())
        buffer.asFloatBuffer().put(values)
        return buffer
    }
}
