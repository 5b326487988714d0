/*
 * Maps task status codes to display styling: a rounded background, a text colour and a localized
 * label, each resolved from resources through the given Context. Codes are matched
 * case-sensitively, and each function knows a different set. getStatusName accepts many aliases,
 * while the two colour helpers know only completed, inProgress and new.
 */
package com.prilario.telecom.appextensionslibrary.map.util

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.prilario.telecom.appextensionslibrary.R

/**
 * Corner radius 16 is in pixels, not dp. The fill comes from getStatusColor, so unknown or null
 * codes get the light gray background.
 */
fun createStatusBackground(context: Context, statusCode: String?): GradientDrawable {
    return GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = 16f
        setColor(ContextCompat.getColorStateList(context, getStatusColor(statusCode)))
    }

}

private fun getStatusColor(statusCode: String?): Int {
    return when (statusCode) {
        "completed" -> R.color.appextensionslibrary_colorStatusCompleted
        "inProgress" -> R.color.appextensionslibrary_colorStatusInProgress
        "new" -> R.color.appextensionslibrary_colorStatusNew
        else -> R.color.appextensionslibrary_colorLightGray
    }
}

/**
 * Text for unknown or null codes falls back to black, the case whose background is light gray.
 */
fun getStatusTextColor(context: Context, statusCode: String?): Int {
    // Цвет текста в зависимости от статуса
    val colorRes = when (statusCode) {
        "completed" -> android.R.color.white
        "inProgress" -> android.R.color.white
        "new" -> R.color.appextensionslibrary_colorStatusTextNew
        else -> android.R.color.black
    }
    return ContextCompat.getColor(context, colorRes)
}

/**
 * Several codes share one label: inprogress, inProgress, inWork and in_work all give
 * status_inWork. Any other code, including null, reads as new.
 */
fun getStatusName(context: Context, statusCode: String?): String {
    val resId = when (statusCode) {
        "accepted"-> R.string.status_accepted
        "appointed"-> R.string.status_appointed
        "inprogress" -> R.string.status_inWork
        "completed" -> R.string.status_completed
        "inProgress" -> R.string.status_inWork
        "inWork"-> R.string.status_inWork
        "review"-> R.string.status_review
        "rejected"-> R.string.status_canceled
        "canceled"-> R.string.status_canceled
        "new" -> R.string.status_new
        "done" -> R.string.status_completed
        "declined" -> R.string.status_canceled
        "in_work" -> R.string.status_inWork
        else -> R.string.status_new
    }
    return context.getString(resId)
}
