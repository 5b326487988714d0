package com.prilario.telecom.appextensionslibrary.facenet.model

import android.content.Context
import android.graphics.Bitmap
import org.tensorflow.lite.Interpreter

/** Runs the mask classifier on a face crop: [MASK] or [NO_MASK]. */
class MaskDetectionModel(context: Context) {

    val MASK = "mask"
    val NO_MASK = "no_mask"

    private val inputDims = 224
    private val labels = arrayOf(MASK, NO_MASK)
    private val interpreter = Interpreter(
        Models.loadModel(context, "mask_detector.tflite"),
        Interpreter.Options().setNumThreads(4)
    )

    fun detectMask(image: Bitmap): String {
        val output = Array(1) { FloatArray(labels.size) }
        interpreter.run(Models.toInputBuffer(image, inputDims) { values ->
            for (i in values.indices) values[i] = values[i] / 255f
        }, output)
        val scores = output[0]
        return labels[scores.indices.maxByOrNull { scores[it] } ?: 1]
    }
}
