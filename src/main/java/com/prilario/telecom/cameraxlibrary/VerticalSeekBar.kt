/*
 * Draws a vertical slider: a translucent track, a white fill that rises from the bottom in
 * proportion to progress within min..max, and a round thumb at the top of the fill. A touch
 * anywhere maps its y position to a progress value, with the top giving max. The thumb grows while
 * pressed, and each touch event reports to the listener with fromUser set to true. setProgress
 * clamps and redraws but does not notify, and setMin/setMax redraw without re-clamping the current
 * progress.
 */
package com.prilario.telecom.cameraxlibrary

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class VerticalSeekBar(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var progress = 0
    private var min = 0
    private var max = 100
    private val thumbRadius = 20f // Радиус ползунка
    private val activeThumbRadius = 24f // Радиус активного ползунка
    private var currentThumbRadius = thumbRadius // Текущий радиус ползунка
    private var isThumbActive = false // Флаг для отслеживания активного состояния ползунка
    /**
     * ARGB white with alpha 0x80, drawn about half transparent.
     */
    private val trackColor = 0x80FFFFFF.toInt()
    private val progressColor = Color.WHITE
    private val thumbColor = Color.WHITE // Цвет ползунка
    private var listener: OnSeekBarChangeListener? = null

    interface OnSeekBarChangeListener {
        fun onProgressChanged(seekBar: VerticalSeekBar, progress: Int, fromUser: Boolean)
    }

    fun setMin(min: Int) {
        this.min = min
        invalidate()
    }

    fun getMin(): Int = min

    fun setMax(max: Int) {
        this.max = max
        invalidate()
    }

    fun getMax(): Int = max

    /**
     * Values are clamped, for example 150 with max 100 becomes 100, and the listener is not
     * called.
     */
    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(min, max)
        invalidate()
    }

    fun getProgress(): Int = progress

    fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width.toFloat()
        // The track is inset by the larger thumb radius at both ends so the enlarged thumb fits.
        // With a height of 200 the track runs from 24 to 176, which is 152 px.
        val trackTop = activeThumbRadius // Отступ для ползунка сверху
        val trackBottom = height - activeThumbRadius // Отступ для ползунка снизу
        val trackHeight = trackBottom - trackTop // Высота дорожки с учетом отступов
        val trackWidth = 4f

        // Рисуем неактивную дорожку (полупрозрачная)
        paint.color = trackColor
        // The track is 8 px wide, 4 px each side of the centre line.
        canvas.drawRect(width / 2 - trackWidth, trackTop, width / 2 + trackWidth, trackBottom, paint)

        // Вычисляем прогресс
        val progressValue = max - min
        // If min equals max the ratio is 0, which avoids dividing by zero.
        val progressRatio = if (progressValue == 0) 0f else (progress - min).toFloat() / progressValue
        val progressHeight = progressRatio * trackHeight

        // Рисуем активную дорожку (белая)
        paint.color = progressColor
        // At ratio 0 the fill is drawn 40 px tall and the thumb is centred 20 px above the bottom,
        // so the thumb stays on the track. Otherwise both sit at the fill's top; with progress 50
        // of 0..100 and height 200 that is y 100.
        val progressTop = if (progressRatio == 0f) trackBottom - thumbRadius * 2 else trackBottom - progressHeight
        canvas.drawRect(width / 2 - trackWidth, progressTop, width / 2 + trackWidth, trackBottom, paint)

        // Рисуем ползунок (только белый фон)
        paint.color = thumbColor
        val centerY = if (progressRatio == 0f) trackBottom - thumbRadius else trackBottom - progressHeight
        canvas.drawCircle(width / 2, centerY, currentThumbRadius, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The mapping is the inverse of onDraw. With height 200, event.y 100 gives 76 of 152, so 1
        // - 0.5 = 0.5 and progress 50; toInt truncates, so only the very top gives max.
        val y = event.y - activeThumbRadius // Сдвигаем координату Y с учетом отступа сверху
        val height = height - activeThumbRadius * 2 // Высота дорожки с учетом отступов
        val clampedY = y.coerceIn(0f, height)
        progress = min + ((max - min) * (1 - clampedY / height)).toInt()
        progress = progress.coerceIn(min, max)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isThumbActive = true
                currentThumbRadius = activeThumbRadius
                invalidate()
            }

            MotionEvent.ACTION_MOVE -> {
                invalidate()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isThumbActive = false
                currentThumbRadius = thumbRadius
                invalidate()
            }
        }
        // The listener fires on DOWN, MOVE, UP and CANCEL alike, even when progress did not
        // change.
        listener?.onProgressChanged(this, progress, true)
        // Returning true for DOWN keeps the rest of the gesture coming to this view.
        return true
    }
}
