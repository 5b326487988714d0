/*
 * Pads the top view by the left, top and right system-bar and cutout insets and the bottom view by
 * the left, right and bottom insets, whenever the content root receives insets. These replace any
 * padding on those sides, the other sides keep theirs, and the insets are returned unchanged.
 */
package com.prilario.telecom.cameraxlibrary

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

fun Activity.applySystemBarInsets(
    top: View?,
    bottom: View?
) {
    val rootView = findViewById<View>(android.R.id.content)

    ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
        val systemBars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or
                    WindowInsetsCompat.Type.displayCutout()
        )

        top?.setPadding(
            systemBars.left,
            systemBars.top,
            systemBars.right,
            top.paddingBottom
        )

        bottom?.setPadding(
            systemBars.left,
            bottom.paddingTop,
            systemBars.right,
            systemBars.bottom
        )

        insets
    }
}
