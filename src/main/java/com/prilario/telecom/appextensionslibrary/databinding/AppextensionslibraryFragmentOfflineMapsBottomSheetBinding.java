/*
 * Binds the offline maps bottom sheet layout to fifteen typed public fields. The root is a
 * LinearLayout, and the fields hold its buttons, check, flag and icon images, containers, a
 * progress bar and text views, grouped by names for Kazakhstan and OpenStreetMap. The inflate
 * overloads build the tree and hand its root to bind. bind looks up every required child by ID in
 * a fixed order and either returns a binding with all fields set or throws a NullPointerException
 * naming the first ID it could not find. The binding holds no state beyond these view references,
 * and the fields never change after construction.
 */
package com.prilario.telecom.appextensionslibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilario.telecom.appextensionslibrary.R;

public final class AppextensionslibraryFragmentOfflineMapsBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnActionKz;

  @NonNull
  public final ImageView ivCheckKz;

  @NonNull
  public final ImageView ivCheckOpenstreetmap;

  @NonNull
  public final ImageView ivFlagKz;

  @NonNull
  public final ImageView ivIconOpenstreetmap;

  @NonNull
  public final LinearLayout layoutKazakhstan;

  /**
   * Refers to the same object as rootView, which is the value returned by getRoot, so it is never
   * a separate child view.
   */
  @NonNull
  public final LinearLayout layoutOfflineMapsBottomSheet;

  @NonNull
  public final LinearLayout layoutOpenstreetmap;

  @NonNull
  public final ProgressBar progressKz;

  @NonNull
  public final TextView tvOnlineDescOsm;

  @NonNull
  public final TextView tvOnlineTitleOsm;

  @NonNull
  public final TextView tvSubtitleKz;

  @NonNull
  public final TextView tvTitleKz;

  @NonNull
  public final TextView tvTitleOfflineMaps;

  @NonNull
  public final TextView tvTitleOnlineMaps;

  /**
   * Private, so the only way to build an instance is through bind, after every lookup has
   * succeeded.
   */
  private AppextensionslibraryFragmentOfflineMapsBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnActionKz, @NonNull ImageView ivCheckKz,
      @NonNull ImageView ivCheckOpenstreetmap, @NonNull ImageView ivFlagKz,
      @NonNull ImageView ivIconOpenstreetmap, @NonNull LinearLayout layoutKazakhstan,
      @NonNull LinearLayout layoutOfflineMapsBottomSheet,
      @NonNull LinearLayout layoutOpenstreetmap, @NonNull ProgressBar progressKz,
      @NonNull TextView tvOnlineDescOsm, @NonNull TextView tvOnlineTitleOsm,
      @NonNull TextView tvSubtitleKz, @NonNull TextView tvTitleKz,
      @NonNull TextView tvTitleOfflineMaps, @NonNull TextView tvTitleOnlineMaps) {
    this.rootView = rootView;
    this.btnActionKz = btnActionKz;
    this.ivCheckKz = ivCheckKz;
    this.ivCheckOpenstreetmap = ivCheckOpenstreetmap;
    this.ivFlagKz = ivFlagKz;
    this.ivIconOpenstreetmap = ivIconOpenstreetmap;
    this.layoutKazakhstan = layoutKazakhstan;
    this.layoutOfflineMapsBottomSheet = layoutOfflineMapsBottomSheet;
    this.layoutOpenstreetmap = layoutOpenstreetmap;
    this.progressKz = progressKz;
    this.tvOnlineDescOsm = tvOnlineDescOsm;
    this.tvOnlineTitleOsm = tvOnlineTitleOsm;
    this.tvSubtitleKz = tvSubtitleKz;
    this.tvTitleKz = tvTitleKz;
    this.tvTitleOfflineMaps = tvTitleOfflineMaps;
    this.tvTitleOnlineMaps = tvTitleOnlineMaps;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppextensionslibraryFragmentOfflineMapsBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the caller decides where the returned root
    // goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppextensionslibraryFragmentOfflineMapsBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params; attaching to it happens in the
    // next step. As a result, root is always this layout's own LinearLayout, not the parent.
    View root = inflater.inflate(R.layout.appextensionslibrary_fragment_offline_maps_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppextensionslibraryFragmentOfflineMapsBottomSheetBinding bind(
      @NonNull View rootView) {
    int id;
    // The labeled block acts as a single exit for failures. Each lookup first writes its ID into
    // id, so after a break, id identifies exactly the view that was missing. If several are
    // absent, only the earliest in this order is reported. For example, if iv_check_kz and
    // progress_kz are both missing, the message names iv_check_kz.
    missingId: {
      id = R.id.btn_action_kz;
      // findChildViewById searches the views below rootView. The typed assignment casts the
      // result, so a view with this ID but a different class throws ClassCastException instead of
      // returning null.
      ImageButton btnActionKz = ViewBindings.findChildViewById(rootView, id);
      if (btnActionKz == null) {
        break missingId;
      }

      id = R.id.iv_check_kz;
      ImageView ivCheckKz = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckKz == null) {
        break missingId;
      }

      id = R.id.iv_check_openstreetmap;
      ImageView ivCheckOpenstreetmap = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckOpenstreetmap == null) {
        break missingId;
      }

      id = R.id.iv_flag_kz;
      ImageView ivFlagKz = ViewBindings.findChildViewById(rootView, id);
      if (ivFlagKz == null) {
        break missingId;
      }

      id = R.id.iv_icon_openstreetmap;
      ImageView ivIconOpenstreetmap = ViewBindings.findChildViewById(rootView, id);
      if (ivIconOpenstreetmap == null) {
        break missingId;
      }

      id = R.id.layout_kazakhstan;
      LinearLayout layoutKazakhstan = ViewBindings.findChildViewById(rootView, id);
      if (layoutKazakhstan == null) {
        break missingId;
      }

      // This field is taken straight from the root by a cast instead of a lookup, so it cannot be
      // missing and has no ID check.
      LinearLayout layoutOfflineMapsBottomSheet = (LinearLayout) rootView;

      id = R.id.layout_openstreetmap;
      LinearLayout layoutOpenstreetmap = ViewBindings.findChildViewById(rootView, id);
      if (layoutOpenstreetmap == null) {
        break missingId;
      }

      id = R.id.progress_kz;
      ProgressBar progressKz = ViewBindings.findChildViewById(rootView, id);
      if (progressKz == null) {
        break missingId;
      }

      id = R.id.tv_online_desc_osm;
      TextView tvOnlineDescOsm = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineDescOsm == null) {
        break missingId;
      }

      id = R.id.tv_online_title_osm;
      TextView tvOnlineTitleOsm = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineTitleOsm == null) {
        break missingId;
      }

      id = R.id.tv_subtitle_kz;
      TextView tvSubtitleKz = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitleKz == null) {
        break missingId;
      }

      id = R.id.tv_title_kz;
      TextView tvTitleKz = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleKz == null) {
        break missingId;
      }

      id = R.id.tv_title_offline_maps;
      TextView tvTitleOfflineMaps = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleOfflineMaps == null) {
        break missingId;
      }

      id = R.id.tv_title_online_maps;
      TextView tvTitleOnlineMaps = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleOnlineMaps == null) {
        break missingId;
      }

      // The root is cast a second time for the private root field. Both casts fail with
      // ClassCastException if the layout root is not a LinearLayout.
      return new AppextensionslibraryFragmentOfflineMapsBottomSheetBinding((LinearLayout) rootView,
          btnActionKz, ivCheckKz, ivCheckOpenstreetmap, ivFlagKz, ivIconOpenstreetmap,
          layoutKazakhstan, layoutOfflineMapsBottomSheet, layoutOpenstreetmap, progressKz,
          tvOnlineDescOsm, tvOnlineTitleOsm, tvSubtitleKz, tvTitleKz, tvTitleOfflineMaps,
          tvTitleOnlineMaps);
    }
    // Reached only through a break, so id holds the ID of a view that was not found;
    // getResourceName turns it into its package:type/name text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
