/*
 * Starts MainActivity through BridgeHarness and checks, in one test, that the PushNotifications
 * plugin is registered, the WebView uses the package's own WebViewClient (not android.webkit's),
 * the plugin's static delegate reports the app in the foreground, a checkPermissions call answers
 * with success true, and after pause() the delegate reports it is not in the foreground.
 */
package com.security.mobile

import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceWorkerController::class])
class MainActivityTest {
    @Test fun startsWithItsPluginsAndAnswersThroughTheBridge() {
        val h = BridgeHarness()
        val bridge = h.activity.bridge
        assertNotNull(bridge.getPlugin("PushNotifications"))
        assertTrue(shadowOf(bridge.webView).webViewClient is WebViewClient)
        assertTrue(PushNotificationsPlugin.appStateDelegate!!.isAppInForeground)
        val answer = h.answer(h.call("PushNotifications", "checkPermissions"))
        assertEquals(true, answer.getBoolean("success"))
        h.controller.pause()
        assertTrue(!PushNotificationsPlugin.appStateDelegate!!.isAppInForeground)
    }
}
