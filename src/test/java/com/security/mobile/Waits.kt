package com.security.mobile

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [get] gives a value, while the work it waits for goes on in other threads. */
inline fun <T : Any> waitFor(what: String = "it", timeoutMs: Long = 10_000, get: () -> T?): T {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

/** [waitFor] a condition. */
inline fun waitUntil(what: String = "it", timeoutMs: Long = 10_000, done: () -> Boolean) {
    waitFor(what, timeoutMs) { if (done()) Unit else null }
}
