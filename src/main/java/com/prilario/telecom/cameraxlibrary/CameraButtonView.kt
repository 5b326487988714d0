package com.prilario.telecom.cameraxlibrary

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * The capture button: a ring with a white disc in photo mode, a red disc in video mode and a red
 * square while recording.
 */
class CameraButtonView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var isVideoMode = false
        set(value) { field = value; invalidate() }
    var isRecording = false
        set(value) { field = value; invalidate() }

    init {
        isClickable = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val radius = minOf(cx, cy)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = radius / 8
        paint.color = ContextCompat.getColor(context, R.color.white)
        canvas.drawCircle(cx, cy, radius - paint.strokeWidth, paint)
        paint.style = Paint.Style.FILL
        paint.color = ContextCompat.getColor(context, if (isVideoMode) R.color.live_red else R.color.white)
        if (isRecording) {
            val half = radius / 3
            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint)
        } else {
            canvas.drawCircle(cx, cy, radius * 0.7f, paint)
        }
    }
}
