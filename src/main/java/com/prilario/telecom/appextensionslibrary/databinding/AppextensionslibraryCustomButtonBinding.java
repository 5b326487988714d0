/*
 * Binds the custom button layout to typed fields: a CardView root holding an icon, a text view and
 * a LinearLayout wrapper. Either inflate overload builds the view tree and passes its root to
 * bind. A caller can also call bind directly on a root that is already inflated. bind finds each
 * required child by ID and throws a NullPointerException naming the first one that is absent.
 */
package com.prilario.telecom.appextensionslibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilario.telecom.appextensionslibrary.R;

public final class AppextensionslibraryCustomButtonBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView buttonIcon;

  @NonNull
  public final TextView buttonText;

  @NonNull
  public final LinearLayout buttonWrapper;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private AppextensionslibraryCustomButtonBinding(@NonNull CardView rootView,
      @NonNull ImageView buttonIcon, @NonNull TextView buttonText,
      @NonNull LinearLayout buttonWrapper) {
    this.rootView = rootView;
    this.buttonIcon = buttonIcon;
    this.buttonText = buttonText;
    this.buttonWrapper = buttonWrapper;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AppextensionslibraryCustomButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params for, and the returned
    // root stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppextensionslibraryCustomButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params suited to it. Attaching
    // is done separately below, so bind always receives the layout's own root, not the parent.
    View root = inflater.inflate(R.layout.appextensionslibrary_custom_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppextensionslibraryCustomButtonBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup, so breaking out leaves id naming the
    // missing view. Lookups run in field order: with button_icon present and button_text absent,
    // the message names button_text.
    missingId: {
      id = R.id.button_icon;
      ImageView buttonIcon = ViewBindings.findChildViewById(rootView, id);
      if (buttonIcon == null) {
        break missingId;
      }

      id = R.id.button_text;
      TextView buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      id = R.id.button_wrapper;
      LinearLayout buttonWrapper = ViewBindings.findChildViewById(rootView, id);
      if (buttonWrapper == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CardView; any other root type throws
      // ClassCastException here.
      return new AppextensionslibraryCustomButtonBinding((CardView) rootView, buttonIcon,
          buttonText, buttonWrapper);
    }
    // getResourceName expands the numeric ID into its package:type/name form, so the message shows
    // a readable view name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
