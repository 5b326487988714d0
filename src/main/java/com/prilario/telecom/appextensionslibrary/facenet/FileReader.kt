package com.prilario.telecom.appextensionslibrary.facenet

import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.prilario.telecom.appextensionslibrary.facenet.model.FaceNetModel

/** Turns named images into named face embeddings, one image after the other. */
class FileReader(private val faceNetModel: FaceNetModel) {

    interface ProcessCallback {
        fun onProcessCompleted(data: ArrayList<Pair<String, FloatArray>>, numImagesWithNoFaces: Int)
    }

    private val detector = FaceDetection.getClient(
        FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
            .build()
    )

    fun run(data: ArrayList<Pair<String, Bitmap>>, callback: ProcessCallback) {
        val embeddings = ArrayList<Pair<String, FloatArray>>()
        var numImagesWithNoFaces = 0
        fun process(index: Int) {
            if (index == data.size) {
                callback.onProcessCompleted(embeddings, numImagesWithNoFaces)
                return
            }
            val (name, image) = data[index]
            detector.process(InputImage.fromBitmap(image, 0))
                .addOnSuccessListener { faces ->
                    if (faces.isNotEmpty()) {
                        val crop = BitmapUtils.cropRectFromBitmap(image, faces[0].boundingBox)
                        embeddings.add(Pair(name, faceNetModel.getFaceEmbedding(crop)))
                    } else {
                        numImagesWithNoFaces++
                    }
                }
                .addOnFailureListener { e ->
                    Logger.log("Face detection failed for an image of $name: ${e.message}")
                    numImagesWithNoFaces++
                }
                .addOnCompleteListener { process(index + 1) }
        }
        process(0)
    }
}
