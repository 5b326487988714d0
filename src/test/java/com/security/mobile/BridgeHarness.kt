package com.security.mobile

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import com.getcapacitor.MessageHandler
import org.json.JSONObject
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWebView

/** Starts MainActivity as Android does (with the launch intent, if one is given) and talks to its bridge the way the page's JavaScript does. */
class BridgeHarness(intent: Intent? = null) {
    val controller: ActivityController<MainActivity>
    val activity: MainActivity
    private var nextId = 1

    init {
        // Capacitor checks the WebView provider's version
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply {
            packageName = "com.google.android.webview"; versionName = "120.0.6099.0"
        })
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        activity = controller.get()
    }

    private val web get() = shadowOf(activity.bridge.webView)

    /** Posts one call through Capacitor's MessageHandler; returns the scripts the bridge sent back, the answer last. */
    fun call(pluginId: String, methodName: String, options: JSONObject = JSONObject(), timeoutMs: Long = 10_000): List<String> =
        await(post(pluginId, methodName, options), timeoutMs)

    /** Posts one call as the page does and returns its callback id without waiting. */
    fun post(pluginId: String, methodName: String, options: JSONObject = JSONObject()): String {
        val callbackId = (nextId++).toString()
        val handler = web.getJavascriptInterface("androidBridge") as MessageHandler
        handler.postMessage(JSONObject().put("callbackId", callbackId).put("pluginId", pluginId)
            .put("methodName", methodName).put("options", options).toString())
        return callbackId
    }

    /** Runs the main looper until the bridge sends the page a script for this callback id. */
    fun await(callbackId: String, timeoutMs: Long = 10_000): List<String> {
        val seen = mutableListOf<String>()
        val deadline = System.currentTimeMillis() + timeoutMs
        var last: String? = web.lastEvaluatedJavascript
        while (System.currentTimeMillis() < deadline) {
            step()
            val js = web.lastEvaluatedJavascript
            if (js != null && js !== last) {
                last = js; seen += js
                if (js.contains("\"callbackId\":\"$callbackId\"")) break
            }
        }
        return seen
    }

    /** Runs the main looper until the condition holds, as the page waits for what the bridge does on its own threads. */
    fun until(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done()) { check(System.currentTimeMillis() < deadline) { "timed out waiting for the bridge" }; step() }
    }

    /** Runs the main looper until MainActivity starts a screen for a result, and takes its intent (startActivity leaves entries with request code -1). */
    fun startedForResult(): Intent {
        until { (shadowOf(activity).peekNextStartedActivityForResult()?.requestCode ?: -1) >= 0 }
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    /** Hands a screen's result to MainActivity as Android does; returns the page's answer to the call that started it. */
    fun answerScreen(callbackId: String, intent: Intent, resultCode: Int, result: Intent? = null): JSONObject {
        shadowOf(activity).receiveResult(intent, resultCode, result)
        return answer(await(callbackId))
    }

    /** [answerScreen] with the result the screen itself sets once it finishes. */
    fun answerScreen(callbackId: String, intent: Intent, screen: Activity, timeoutMs: Long = 10_000): JSONObject {
        until(timeoutMs) { screen.isFinishing }
        return answerScreen(callbackId, intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun step() {
        val looper = shadowOf(Looper.getMainLooper())
        // while it waits, the main looper's clock moves on, so timeouts fire as on a device
        if (looper.isIdle) { Thread.sleep(10); looper.idleFor(Duration.ofMillis(100)) } else looper.runOneTask()
    }

    /** The answer's object: {"success":..,"data":..} or {"error":..}, parsed from window.Capacitor.fromNative(...). */
    fun answer(scripts: List<String>): JSONObject {
        val js = scripts.lastOrNull() ?: error("no answer from the bridge")
        return JSONObject(js.substringAfter("fromNative(").substringBeforeLast(")"))
    }
}
