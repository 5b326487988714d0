package com.prilario.telecom.appextensionslibrary.facenet

import android.graphics.Rect

/** A face box in frame coordinates and the labels BoundingBoxOverlay draws in it. */
data class Prediction(
    var bbox: Rect,
    var label: String,
    var livenessLabel: String = "",
    var maskLabel: String = "",
    var hintLabel: String = ""
)
