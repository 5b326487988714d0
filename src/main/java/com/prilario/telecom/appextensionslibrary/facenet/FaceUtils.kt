/*
 * Turns an ML Kit face and its camera bitmap into localized hints for positioning the face.
 * Lighting is checked first, and a dark face area returns only the low-light hint. Otherwise hints
 * for distance, centering and head rotation are added in that order, so several can come back
 * together. Nothing is kept between calls.
 */
package com.prilario.telecom.appextensionslibrary.facenet

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.prilario.telecom.appextensionslibrary.R
import com.google.mlkit.vision.face.Face
import kotlin.math.abs

object FaceUtils {
    /**
     * Генерирует подсказки для пользователя в зависимости от позиционирования лица.
     */
    fun getFaceHints(context: Context, face: Face, bitmap: Bitmap): List<String> {
        val hints = mutableListOf<String>()
        val boundingBox = face.boundingBox

        // 1. Проверка освещения (простая эвристика по яркости области лица)
        val brightness = calculateBrightness(bitmap, boundingBox)
        // Average sampled brightness runs from 0 to 255; a box with no pixels inside the bitmap
        // yields 127 and passes this check.
        if (brightness < 70) {
            hints.add(context.getString(R.string.face_hint_low_light))
            return hints // Если свет плохой, это основная подсказка
        }

        // 2. Проверка расстояния (Дистанция)
        val faceWidthRatio = face.boundingBox.width().toFloat() / bitmap.width
        // Example: a 200 px wide face in a 1000 px bitmap gives 0.2, which is below 0.25, so the
        // too-far hint is added.
        if (faceWidthRatio < 0.25f) {
            hints.add(context.getString(R.string.face_hint_too_far))
        } else if (faceWidthRatio > 0.7f) {
            hints.add(context.getString(R.string.face_hint_too_close))
        }

        // 3. Проверка центрирования
        val faceCenterX = face.boundingBox.centerX()
        val faceCenterY = face.boundingBox.centerY()
        val imageCenterX = bitmap.width / 2
        val imageCenterY = bitmap.height / 2

        val diffX = abs(faceCenterX - imageCenterX)
        val diffY = abs(faceCenterY - imageCenterY)

        // The tolerance is 15% on each axis, e.g. 96 px on a 640 px wide bitmap.
        if (diffX > bitmap.width * 0.15f || diffY > bitmap.height * 0.15f) {
            hints.add(context.getString(R.string.face_hint_center))
        }

        // 4. Проверка поворота головы
        val rotationY = face.headEulerAngleY
        val rotationX = face.headEulerAngleX
        val rotationZ = face.headEulerAngleZ

        val maxRotation = 12.0f
        // Any single Euler angle beyond 12 degrees in either direction adds the look-straight
        // hint, and adds it once.
        if (abs(rotationY) > maxRotation || abs(rotationX) > maxRotation || abs(rotationZ) > maxRotation) {
            hints.add(context.getString(R.string.face_hint_look_straight))
        }

        return hints
    }

    private fun calculateBrightness(bitmap: Bitmap, rect: Rect): Int {
        var totalBrightness = 0L
        var count = 0
        val step = 4 // Выборка каждого 4-го пикселя для производительности

        val left = rect.left.coerceAtLeast(0)
        val top = rect.top.coerceAtLeast(0)
        val right = rect.right.coerceAtMost(bitmap.width)
        val bottom = rect.bottom.coerceAtMost(bitmap.height)

        // Clamping keeps getPixel inside the bitmap; a box with no overlap returns the neutral
        // value 127.
        if (left >= right || top >= bottom) return 127

        for (y in top until bottom step step) {
            for (x in left until right step step) {
                val pixel = bitmap.getPixel(x, y)
                // Splits the ARGB pixel into red, green and blue and ignores alpha; each pixel's
                // mean is truncated, e.g. (10+20+31)/3 = 20.
                val r = (pixel shr 16) and 0xFF
                val g = (pixel shr 8) and 0xFF
                val b = pixel and 0xFF
                totalBrightness += (r + g + b) / 3
                count++
            }
        }
        return if (count > 0) (totalBrightness / count).toInt() else 127
    }
}
