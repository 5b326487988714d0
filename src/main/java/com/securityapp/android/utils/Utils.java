/*
 * Builds alerts from one shared layout, customize_alert_dialog, through alertDialog. launchDialog
 * turns it into a single-button notice. Each launchDialog… variant passes a Settings action to
 * launchNavigateDialog, whose yes button opens that system settings screen. The security-settings
 * action serves both the SD-card and the security variants.
 */
package com.securityapp.android.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.CustomizeAlertDialog;
import com.security.mobile.R;

/**
 * The settings screen's alerts: a plain alert, and "navigate" alerts whose yes opens a system
 * settings screen.
 */
public class Utils {

    /** Shows the alert with one OK button that closes it. */
    public static void launchDialog(Context context, String title, String message) {
        // Hides the no button and relabels yes, so the two-button layout becomes a one-button
        // notice.
        final CustomizeAlertDialog dialog = alertDialog(context, title, message);
        dialog.findViewById(R.id.alert_dialog_no).setVisibility(View.GONE);
        Button ok = dialog.findViewById(R.id.alert_dialog_yes);
        ok.setText("OK");
        ok.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Opens the data roaming settings, despite the method's name.
     */
    public static void launchDialogmobile_data(Context context, String title, String message) {
        launchNavigateDialog(context, title, message, Settings.ACTION_DATA_ROAMING_SETTINGS);
    }

    /** SD card and device encryption, unknown sources: all in the security settings. */
    public static void launchDialogencrypt_SD_Card(Context context, String title, String message) {
        launchNavigateDialog(context, title, message, Settings.ACTION_SECURITY_SETTINGS);
    }

    public static void launchDialogvpn_Setting_click(Context context, String title, String message) {
        launchNavigateDialog(context, title, message, Settings.ACTION_VPN_SETTINGS);
    }

    public static void launchDialogforGPS(Context context, String title, String message) {
        launchNavigateDialog(context, title, message, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    public static void launchDialogforsecurity(Context context, String title, String message) {
        launchNavigateDialog(context, title, message, Settings.ACTION_SECURITY_SETTINGS);
    }

    /** Yes opens the settings screen of the action; no only closes the alert. */
    private static void launchNavigateDialog(final Context context, String title, String message, final String action) {
        // The yes handler closes the alert before it launches the settings screen, so the alert
        // does not stay behind the new screen.
        final CustomizeAlertDialog dialog = alertDialog(context, title, message);
        dialog.findViewById(R.id.alert_dialog_yes).setOnClickListener(v -> {
            dialog.dismiss();
            context.startActivity(new Intent(action));
        });
        dialog.findViewById(R.id.alert_dialog_no).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private static CustomizeAlertDialog alertDialog(Context context, String title, String message) {
        // The content view must be set before any findViewById on the dialog. Until then the title
        // and message lookups find nothing, and the casts throw on null.
        CustomizeAlertDialog dialog = new CustomizeAlertDialog(context);
        dialog.setContentView(R.layout.customize_alert_dialog);
        ((TextView) dialog.findViewById(R.id.alert_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.alert_dialog_message)).setText(message);
        return dialog;
    }
}
