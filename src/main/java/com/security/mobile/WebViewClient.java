package com.security.mobile;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

/**
 * The app's web view client: Capacitor's, so that the bridge still serves the app's pages.
 */
public class WebViewClient extends BridgeWebViewClient {
    public WebViewClient(Bridge bridge) {
        super(bridge);
    }
}
