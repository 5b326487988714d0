package com.security.mobile

import androidx.startup.InitializationProvider
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The start command (README): starts MainActivity, posts each call of the file named by -Dcalls
 * (one JSON object per line: pluginId, methodName, options) to the bridge, and prints what the bridge
 * sends back to the page and the intent of any screen a call starts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceWorkerController::class])
class Launcher {
    @Test fun run() {
        // as Android does at the app's start: the manifest's startup provider runs its initializers (WorkManager)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.security.mobile.androidx-startup")
        val h = BridgeHarness()
        val app = shadowOf(h.activity)
        File(System.getProperty("calls") ?: "examples/calls.jsonl").readLines().filter { it.isNotBlank() }.forEach { line ->
            val c = JSONObject(line)
            println("> $line")
            h.call(c.getString("pluginId"), c.getString("methodName"), c.optJSONObject("options") ?: JSONObject())
                .forEach { println("< $it") }
            generateSequence { app.nextStartedActivity }.forEach { println("started: $it extras=${it.extras?.keySet()?.sorted()}") }
        }
    }
}
