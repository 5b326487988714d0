/*
 * Holds typed references to the map screen layout, whose CoordinatorLayout root contains both a
 * MapLibre MapView and an osmdroid MapView, alongside header, back, layer and zoom controls and a
 * status bar spacer. The inflate overloads inflate the layout and hand the root to bind, which can
 * also take a root the caller inflated. bind resolves twelve child views in a fixed order and
 * throws on the first one it cannot find, so a returned binding has every field set. The root
 * itself is exposed twice: through getRoot and as the public coordinatorRoot.
 */
package com.prilario.telecom.appextensionslibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilario.telecom.appextensionslibrary.R;

import org.maplibre.android.maps.MapView;

public final class AppextensionslibraryActivityMapBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView backText;

  /**
   * Same object as rootView. bind casts the root to get it rather than searching for it.
   */
  @NonNull
  public final CoordinatorLayout coordinatorRoot;

  @NonNull
  public final RelativeLayout headerBar;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final ImageButton layerButton;

  @NonNull
  public final LinearLayout layerContainer;

  @NonNull
  public final MapView mapViewMapLibre;

  /**
   * Written with its full package name because the simple name MapView already refers to the
   * imported MapLibre class. Both map views must be present for bind to succeed.
   */
  @NonNull
  public final org.osmdroid.views.MapView mapViewOsmdroid;

  /**
   * Typed as plain View, so any view class carrying this id satisfies the lookup.
   */
  @NonNull
  public final View statusBarSpacer;

  @NonNull
  public final LinearLayout zoomControls;

  @NonNull
  public final ImageButton zoomInButton;

  @NonNull
  public final ImageButton zoomOutButton;

  /**
   * Private; reached only from bind after all twelve lookups succeed. The two CoordinatorLayout
   * parameters receive the same root object.
   */
  private AppextensionslibraryActivityMapBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton backButton, @NonNull TextView backText,
      @NonNull CoordinatorLayout coordinatorRoot, @NonNull RelativeLayout headerBar,
      @NonNull LinearLayout headerContainer, @NonNull ImageButton layerButton,
      @NonNull LinearLayout layerContainer, @NonNull MapView mapViewMapLibre,
      @NonNull org.osmdroid.views.MapView mapViewOsmdroid, @NonNull View statusBarSpacer,
      @NonNull LinearLayout zoomControls, @NonNull ImageButton zoomInButton,
      @NonNull ImageButton zoomOutButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backText = backText;
    this.coordinatorRoot = coordinatorRoot;
    this.headerBar = headerBar;
    this.headerContainer = headerContainer;
    this.layerButton = layerButton;
    this.layerContainer = layerContainer;
    this.mapViewMapLibre = mapViewMapLibre;
    this.mapViewOsmdroid = mapViewOsmdroid;
    this.statusBarSpacer = statusBarSpacer;
    this.zoomControls = zoomControls;
    this.zoomInButton = zoomInButton;
    this.zoomOutButton = zoomOutButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppextensionslibraryActivityMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root gets no parent LayoutParams and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppextensionslibraryActivityMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the parent only supplies LayoutParams and the manual
    // addView below does the attaching. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.appextensionslibrary_activity_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppextensionslibraryActivityMapBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so breaking out of the block leaves it holding the
    // first missing view's id. For example, if layer_button is absent, back_button, back_text,
    // header_bar and header_container have already been found, id equals R.id.layer_button at the
    // break, and the remaining six lookups are skipped.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.back_text;
      TextView backText = ViewBindings.findChildViewById(rootView, id);
      if (backText == null) {
        break missingId;
      }

      // The root is cast instead of looked up, because the child lookup searches the views inside
      // rootView and would not return rootView itself. A root that is not a CoordinatorLayout
      // throws ClassCastException here, before header_bar is checked.
      CoordinatorLayout coordinatorRoot = (CoordinatorLayout) rootView;

      id = R.id.header_bar;
      RelativeLayout headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.header_container;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.layer_button;
      ImageButton layerButton = ViewBindings.findChildViewById(rootView, id);
      if (layerButton == null) {
        break missingId;
      }

      id = R.id.layer_container;
      LinearLayout layerContainer = ViewBindings.findChildViewById(rootView, id);
      if (layerContainer == null) {
        break missingId;
      }

      id = R.id.mapViewMapLibre;
      MapView mapViewMapLibre = ViewBindings.findChildViewById(rootView, id);
      if (mapViewMapLibre == null) {
        break missingId;
      }

      id = R.id.mapViewOsmdroid;
      org.osmdroid.views.MapView mapViewOsmdroid = ViewBindings.findChildViewById(rootView, id);
      if (mapViewOsmdroid == null) {
        break missingId;
      }

      id = R.id.status_bar_spacer;
      View statusBarSpacer = ViewBindings.findChildViewById(rootView, id);
      if (statusBarSpacer == null) {
        break missingId;
      }

      id = R.id.zoom_controls;
      LinearLayout zoomControls = ViewBindings.findChildViewById(rootView, id);
      if (zoomControls == null) {
        break missingId;
      }

      id = R.id.zoom_in_button;
      ImageButton zoomInButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomInButton == null) {
        break missingId;
      }

      id = R.id.zoom_out_button;
      ImageButton zoomOutButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomOutButton == null) {
        break missingId;
      }

      // The same cast is applied again for rootView, so rootView and coordinatorRoot end up as one
      // object.
      return new AppextensionslibraryActivityMapBinding((CoordinatorLayout) rootView, backButton,
          backText, coordinatorRoot, headerBar, headerContainer, layerButton, layerContainer,
          mapViewMapLibre, mapViewOsmdroid, statusBarSpacer, zoomControls, zoomInButton,
          zoomOutButton);
    }
    // The resource name replaces the bare integer in the message, so the failure points at the
    // layout id that has to exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
