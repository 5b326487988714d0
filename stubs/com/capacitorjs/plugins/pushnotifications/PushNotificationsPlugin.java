/*
 * Stand-in for the push-notifications Capacitor plugin. The npm plugin has no AppStateDelegate, and
 * Firebase Cloud Messaging is a server that no machine here reaches, so this plugin only registers
 * under its name and holds the delegate that MainActivity hands it.
 */
package com.capacitorjs.plugins.pushnotifications;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "PushNotifications")
public class PushNotificationsPlugin extends Plugin {

    /** Answers whether the app is in the foreground (MainActivity). */
    public interface AppStateDelegate {
        boolean isAppInForeground();
    }

    public static AppStateDelegate appStateDelegate;
}
