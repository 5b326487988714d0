/*
 * Hosts the Capacitor bridge and tells the push notifications plugin whether the app is in the
 * foreground. The activity registers itself as the plugin's static delegate when it is created. It
 * keeps a static flag that is set in onResume and cleared in onPause. On destroy it removes itself
 * from the delegate slot, but only if that slot still points to this instance.
 */
package com.security.mobile;

import android.os.Bundle;
import android.webkit.WebView;

import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity implements PushNotificationsPlugin.AppStateDelegate {
    /**
     * The flag is static, so every instance shares it, and it reads false until the first
     * onResume.
     */
    private static boolean isForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushNotificationsPlugin.appStateDelegate = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        WebView webView = this.getBridge().getWebView();
        // A new client that wraps the bridge is installed on the bridge's WebView every time the
        // activity resumes.
        webView.setWebViewClient(new WebViewClient(this.getBridge()));
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The push plugin's delegate is static, so a destroyed activity is not left behind in it.
        if (PushNotificationsPlugin.appStateDelegate == this) {
            PushNotificationsPlugin.appStateDelegate = null;
        }
    }

    @Override
    public boolean isAppInForeground() {
        return isForeground;
    }
}
