package com.prilario.telecom.appextensionslibrary.facenet.model

import android.content.Context
import android.graphics.Bitmap
import kotlin.math.max
import kotlin.math.sqrt
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.gpu.CompatibilityList
import org.tensorflow.lite.gpu.GpuDelegate

/** Runs the FaceNet model: a face crop in, its embedding out. */
class FaceNetModel(context: Context, val model: ModelInfo, useGpu: Boolean, useXNNPack: Boolean) {

    private val interpreter: Interpreter

    init {
        val compatibilityList = CompatibilityList()
        val options = Interpreter.Options().apply {
            if (useGpu && compatibilityList.isDelegateSupportedOnThisDevice) {
                addDelegate(GpuDelegate(compatibilityList.bestOptionsForThisDevice))
            } else {
                setNumThreads(4)
            }
            setUseXNNPACK(useXNNPack)
        }
        interpreter = Interpreter(Models.loadModel(context, model.assetsFilename), options)
    }

    fun getFaceEmbedding(image: Bitmap): FloatArray {
        val output = Array(1) { FloatArray(model.outputDims) }
        interpreter.run(Models.toInputBuffer(image, model.inputDims, ::standardize), output)
        return output[0]
    }

    /** FaceNet's prewhitening: zero mean and unit deviation over the whole image. */
    private fun standardize(values: FloatArray) {
        val mean = values.average().toFloat()
        val std = max(sqrt(values.sumOf { ((it - mean) * (it - mean)).toDouble() } / values.size).toFloat(),
            1f / sqrt(values.size.toFloat()))
        for (i in values.indices) values[i] = (values[i] - mean) / std
    }
}
