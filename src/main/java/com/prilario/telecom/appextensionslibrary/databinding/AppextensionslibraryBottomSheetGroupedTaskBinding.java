/*
 * Holds typed references to the grouped-task bottom sheet, whose LinearLayout root contains an
 * address label, two CustomButtonView buttons, a close ImageButton, group address, coordinates and
 * quantity TextViews, and a RecyclerView for tasks. Each inflate overload inflates the layout and
 * ends in bind, which resolves all eight children by id. bind returns a binding only when every
 * child is present; otherwise it throws, naming the first missing id. The class stores view
 * references and nothing else, so filling texts, wiring clicks and configuring the list happen
 * outside it.
 */
package com.prilario.telecom.appextensionslibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilario.telecom.appextensionslibrary.R;
import com.prilario.telecom.appextensionslibrary.map.ui.CustomButtonView;

public final class AppextensionslibraryBottomSheetGroupedTaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressLabel;

  @NonNull
  public final CustomButtonView button2gisMap;

  @NonNull
  public final CustomButtonView buttonYandexMap;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView groupAddress;

  @NonNull
  public final TextView groupCoordinates;

  @NonNull
  public final TextView groupQuantity;

  /**
   * Only the view is bound; no adapter or layout manager is attached to it here.
   */
  @NonNull
  public final RecyclerView recyclerViewTasks;

  /**
   * Private; bind calls it only after all eight lookups succeed, which is what makes the NonNull
   * field annotations hold.
   */
  private AppextensionslibraryBottomSheetGroupedTaskBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addressLabel, @NonNull CustomButtonView button2gisMap,
      @NonNull CustomButtonView buttonYandexMap, @NonNull ImageButton closeButton,
      @NonNull TextView groupAddress, @NonNull TextView groupCoordinates,
      @NonNull TextView groupQuantity, @NonNull RecyclerView recyclerViewTasks) {
    this.rootView = rootView;
    this.addressLabel = addressLabel;
    this.button2gisMap = button2gisMap;
    this.buttonYandexMap = buttonYandexMap;
    this.closeButton = closeButton;
    this.groupAddress = groupAddress;
    this.groupCoordinates = groupCoordinates;
    this.groupQuantity = groupQuantity;
    this.recyclerViewTasks = recyclerViewTasks;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppextensionslibraryBottomSheetGroupedTaskBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent means no container-derived LayoutParams for the root, and the root is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppextensionslibraryBottomSheetGroupedTaskBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for LayoutParams, since attachToRoot is false; attaching happens
    // through addView below. A null parent with attachToParent true throws a NullPointerException
    // there.
    View root = inflater.inflate(R.layout.appextensionslibrary_bottom_sheet_grouped_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppextensionslibraryBottomSheetGroupedTaskBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is set to that view's id, so on a break it names the view that was
    // not found. For example, if close_button is missing, address_label and both buttons have been
    // resolved, id equals R.id.close_button when the block exits, and group_address through
    // recycler_view_tasks are never searched.
    missingId: {
      id = R.id.address_label;
      TextView addressLabel = ViewBindings.findChildViewById(rootView, id);
      if (addressLabel == null) {
        break missingId;
      }

      id = R.id.button_2gis_map;
      CustomButtonView button2gisMap = ViewBindings.findChildViewById(rootView, id);
      if (button2gisMap == null) {
        break missingId;
      }

      id = R.id.button_yandex_map;
      CustomButtonView buttonYandexMap = ViewBindings.findChildViewById(rootView, id);
      if (buttonYandexMap == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.group_address;
      TextView groupAddress = ViewBindings.findChildViewById(rootView, id);
      if (groupAddress == null) {
        break missingId;
      }

      id = R.id.group_coordinates;
      TextView groupCoordinates = ViewBindings.findChildViewById(rootView, id);
      if (groupCoordinates == null) {
        break missingId;
      }

      id = R.id.group_quantity;
      TextView groupQuantity = ViewBindings.findChildViewById(rootView, id);
      if (groupQuantity == null) {
        break missingId;
      }

      id = R.id.recycler_view_tasks;
      RecyclerView recyclerViewTasks = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewTasks == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here, after all children were already found.
      return new AppextensionslibraryBottomSheetGroupedTaskBinding((LinearLayout) rootView,
          addressLabel, button2gisMap, buttonYandexMap, closeButton, groupAddress, groupCoordinates,
          groupQuantity, recyclerViewTasks);
    }
    // Reached only through a break. The resource name of the stored id makes the exception text
    // identify the absent view by its layout name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
