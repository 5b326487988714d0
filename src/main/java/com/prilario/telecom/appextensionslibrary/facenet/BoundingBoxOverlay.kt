package com.prilario.telecom.appextensionslibrary.facenet

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.camera.core.CameraSelector

/** A custom class that help draw bounding boxes and labels onto the view. */
class BoundingBoxOverlay(context: Context, attributeSet: AttributeSet) :
    SurfaceView(context, attributeSet), SurfaceHolder.Callback {
    // Transformation matrix that helps map the face bounding box from the image frame to the
    // SurfaceView dimensions
    private var output2OverlayTransform: Matrix = Matrix()

    // An array of bounding box info to be drawn onto the view
    var faceBoundingBoxes: ArrayList<Prediction>? = null

    private val boxPaint = Paint().apply {
        color = Color.parseColor("#4D90caf9")
        style = Paint.Style.FILL
    }

    private val textPaint = Paint().apply {
        strokeWidth = 2.0f
        textSize = 40f
        color = Color.WHITE
        // With CENTER alignment, the x passed to drawText is the text's horizontal middle.
        textAlign = Paint.Align.CENTER
        setShadowLayer(5.0f, 0f, 0f, Color.BLACK)
    }

    var drawMaskLabel = true

    // Lens facing of the camera; the front lens mirrors the bounding boxes horizontally

    var cameraFacing: Int = CameraSelector.LENS_FACING_FRONT

    // Width and height of the frame returned from the ImageAnalysis use case

    var frameHeight: Int = 0

    var frameWidth: Int = 0

    // Boolean that indicates if the transformation matrix has been determined yet

    var areDimsInit = false

    init {
        // SurfaceView sets willNotDraw by default, so without this onDraw would never be called on
        // invalidate.
        setWillNotDraw(false)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        TODO("Not yet implemented")
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        TODO("Not yet implemented")
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        TODO("Not yet implemented")
    }

    override fun onDraw(canvas: Canvas) {
        faceBoundingBoxes?.let {
            if (!areDimsInit) {
                val viewWidth = canvas.width.toFloat()

                val viewHeight = canvas.height.toFloat()
                // Runs only while areDimsInit is false; preScale and postScale compose onto the
                // existing matrix. Example: a 480x640 frame on a 1080x1440 view scales both axes
                // by 2.25.
                output2OverlayTransform.preScale(
                    viewWidth / frameWidth.toFloat(),
                    viewHeight / frameHeight.toFloat(),
                )
                if (cameraFacing == CameraSelector.LENS_FACING_FRONT) {
                    // Mirrors around the view's vertical center after scaling, so x becomes
                    // viewWidth - x; at width 1080, x=100 maps to 980.
                    output2OverlayTransform.postScale(-1f, 1f, viewWidth / 2f, viewHeight / 2f)
                }
                areDimsInit = true
            } else {
                for (box in it) {
                    // Copy, so mapRect leaves the prediction's own bbox in frame coordinates.
                    val boundingBox = RectF(box.bbox)
                    output2OverlayTransform.mapRect(boundingBox)

                    canvas.drawRoundRect(boundingBox, 16f, 16f, boxPaint)

                    val centerX = boundingBox.centerX()
                    val centerY = boundingBox.centerY()

                    val allLabels = mutableListOf<String>()

                    // Label order is label, liveness, mask (only if drawMaskLabel), then hint
                    // lines; empty strings are skipped.
                    if (box.label.isNotEmpty()) {
                        allLabels.add(box.label)
                    }
                    if (box.livenessLabel.isNotEmpty()) {
                        allLabels.add(box.livenessLabel)
                    }
                    if (drawMaskLabel && box.maskLabel.isNotEmpty()) {
                        allLabels.add(box.maskLabel)
                    }
                    if (box.hintLabel.isNotEmpty()) {
                        // drawText does not break on newlines, so each hint line gets its own row.
                        allLabels.addAll(box.hintLabel.split("\n"))
                    }

                    if (allLabels.isNotEmpty()) {
                        // The block is vertically centered on the box. With textSize 40 and 3
                        // labels, lineHeight is 50 and total is 150, so the first baseline is
                        // centerY - 55.
                        val lineHeight = textPaint.textSize + 10f
                        val totalHeight = allLabels.size * lineHeight
                        var currentY = centerY - totalHeight / 2f + textPaint.textSize / 2f

                        for (label in allLabels) {
                            canvas.drawText(label, centerX, currentY, textPaint)
                            currentY += lineHeight
                        }
                    }
                }
            }
        }
    }
}
