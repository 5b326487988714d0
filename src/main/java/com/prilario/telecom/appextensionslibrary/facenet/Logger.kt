package com.prilario.telecom.appextensionslibrary.facenet

import android.util.Log
import android.widget.TextView

/** Writes messages to logcat and, when a screen has bound one, to its log TextView. */
object Logger {

    @set:JvmName("bindLogTextView")
    var logTextView: TextView? = null

    fun setLogTextView(textView: TextView?) {
        logTextView = textView
    }

    fun log(message: String) {
        Log.i("FaceNet", message)
        val textView = logTextView ?: return
        textView.post { textView.append("$message\n") }
    }
}
