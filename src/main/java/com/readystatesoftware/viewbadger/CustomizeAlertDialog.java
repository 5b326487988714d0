/*
 * A Dialog styled with the translucent dialog theme and no title bar; the title is removed in the
 * constructor, before any content is set.
 */
package com.readystatesoftware.viewbadger;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.security.mobile.R;

// Customize Alert Dialog
public class CustomizeAlertDialog extends Dialog {
    Context context;

    public CustomizeAlertDialog(Context context) {
        super(context, R.style.Theme_Dialog_Translucent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }
}
