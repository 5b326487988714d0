/*
 * Holds typed references to the single-task bottom sheet. Its ScrollView root contains task detail
 * TextViews, two ChipGroups for areas and markers, area labels and a points toggle, a customer
 * logo ImageView, a close ImageButton and three CustomButtonView buttons. The inflate overloads
 * inflate the layout and pass the root to bind, which can also be called on a root inflated
 * elsewhere. bind looks up twenty-one children in alphabetical id order and stops at the first one
 * it cannot find, so a binding exists only when the layout has all of them. A ScrollView holds a
 * single direct child, so every bound view is that child or lies inside it.
 */
package com.prilario.telecom.appextensionslibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilario.telecom.appextensionslibrary.R;
import com.prilario.telecom.appextensionslibrary.map.ui.CustomButtonView;
import com.google.android.material.chip.ChipGroup;

public final class AppextensionslibraryBottomSheetTaskBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView areaCenterCoords;

  @NonNull
  public final TextView areaCenterLabel;

  @NonNull
  public final TextView areaCoords;

  /**
   * A TextView, not a checkable widget, so the binding exposes no checked state for it.
   */
  @NonNull
  public final TextView areaPointsToggle;

  @NonNull
  public final TextView areaVisitStatus;

  /**
   * Only the ChipGroup container is bound; the chips it holds have no fields here and must be
   * reached through the group.
   */
  @NonNull
  public final ChipGroup areasGroup;

  @NonNull
  public final TextView areasLabel;

  @NonNull
  public final CustomButtonView button2gisMap;

  @NonNull
  public final CustomButtonView buttonYandexMap;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageView customerLogo;

  @NonNull
  public final CustomButtonView goToApplicationButton;

  /**
   * Same arrangement as areasGroup: the container is bound, its chips are not.
   */
  @NonNull
  public final ChipGroup markersGroup;

  @NonNull
  public final TextView markersLabel;

  @NonNull
  public final TextView selectedMarkerCoordsLabel;

  @NonNull
  public final TextView taskAddress;

  @NonNull
  public final TextView taskCoordinates;

  @NonNull
  public final TextView taskId;

  @NonNull
  public final TextView taskSiteId;

  @NonNull
  public final TextView taskStatus;

  @NonNull
  public final TextView taskWorkType;

  /**
   * Private; only bind calls it, after all twenty-one lookups succeed. Arguments are matched by
   * position, and many neighbouring parameters share the TextView type. Swapping two of them still
   * compiles, but it would silently cross the fields, so this order must stay in step with the
   * argument list in bind.
   */
  private AppextensionslibraryBottomSheetTaskBinding(@NonNull ScrollView rootView,
      @NonNull TextView areaCenterCoords, @NonNull TextView areaCenterLabel,
      @NonNull TextView areaCoords, @NonNull TextView areaPointsToggle,
      @NonNull TextView areaVisitStatus, @NonNull ChipGroup areasGroup,
      @NonNull TextView areasLabel, @NonNull CustomButtonView button2gisMap,
      @NonNull CustomButtonView buttonYandexMap, @NonNull ImageButton closeButton,
      @NonNull ImageView customerLogo, @NonNull CustomButtonView goToApplicationButton,
      @NonNull ChipGroup markersGroup, @NonNull TextView markersLabel,
      @NonNull TextView selectedMarkerCoordsLabel, @NonNull TextView taskAddress,
      @NonNull TextView taskCoordinates, @NonNull TextView taskId, @NonNull TextView taskSiteId,
      @NonNull TextView taskStatus, @NonNull TextView taskWorkType) {
    this.rootView = rootView;
    this.areaCenterCoords = areaCenterCoords;
    this.areaCenterLabel = areaCenterLabel;
    this.areaCoords = areaCoords;
    this.areaPointsToggle = areaPointsToggle;
    this.areaVisitStatus = areaVisitStatus;
    this.areasGroup = areasGroup;
    this.areasLabel = areasLabel;
    this.button2gisMap = button2gisMap;
    this.buttonYandexMap = buttonYandexMap;
    this.closeButton = closeButton;
    this.customerLogo = customerLogo;
    this.goToApplicationButton = goToApplicationButton;
    this.markersGroup = markersGroup;
    this.markersLabel = markersLabel;
    this.selectedMarkerCoordsLabel = selectedMarkerCoordsLabel;
    this.taskAddress = taskAddress;
    this.taskCoordinates = taskCoordinates;
    this.taskId = taskId;
    this.taskSiteId = taskSiteId;
    this.taskStatus = taskStatus;
    this.taskWorkType = taskWorkType;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AppextensionslibraryBottomSheetTaskBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates without a container, so the ScrollView root gets no parent LayoutParams and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppextensionslibraryBottomSheetTaskBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when the caller asks to attach, so the parent only supplies
    // LayoutParams and addView does the attaching. parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.appextensionslibrary_bottom_sheet_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppextensionslibraryBottomSheetTaskBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so a break leaves it on the earliest missing view in this
    // alphabetical order. When several views are missing, only that one is reported. For example,
    // with customer_logo and task_status both absent, the block exits at customer_logo after ten
    // successful lookups and the message names customer_logo; task_status only shows up on a later
    // bind once customer_logo exists.
    missingId: {
      id = R.id.area_center_coords;
      TextView areaCenterCoords = ViewBindings.findChildViewById(rootView, id);
      if (areaCenterCoords == null) {
        break missingId;
      }

      id = R.id.area_center_label;
      TextView areaCenterLabel = ViewBindings.findChildViewById(rootView, id);
      if (areaCenterLabel == null) {
        break missingId;
      }

      id = R.id.area_coords;
      TextView areaCoords = ViewBindings.findChildViewById(rootView, id);
      if (areaCoords == null) {
        break missingId;
      }

      id = R.id.area_points_toggle;
      TextView areaPointsToggle = ViewBindings.findChildViewById(rootView, id);
      if (areaPointsToggle == null) {
        break missingId;
      }

      id = R.id.area_visit_status;
      TextView areaVisitStatus = ViewBindings.findChildViewById(rootView, id);
      if (areaVisitStatus == null) {
        break missingId;
      }

      id = R.id.areas_group;
      ChipGroup areasGroup = ViewBindings.findChildViewById(rootView, id);
      if (areasGroup == null) {
        break missingId;
      }

      id = R.id.areas_label;
      TextView areasLabel = ViewBindings.findChildViewById(rootView, id);
      if (areasLabel == null) {
        break missingId;
      }

      // The ids of these first three CustomButtonView views are also used by the grouped-task
      // sheet; each layout resolves them only within its own root.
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

      id = R.id.customer_logo;
      ImageView customerLogo = ViewBindings.findChildViewById(rootView, id);
      if (customerLogo == null) {
        break missingId;
      }

      id = R.id.go_to_application_button;
      CustomButtonView goToApplicationButton = ViewBindings.findChildViewById(rootView, id);
      if (goToApplicationButton == null) {
        break missingId;
      }

      id = R.id.markers_group;
      ChipGroup markersGroup = ViewBindings.findChildViewById(rootView, id);
      if (markersGroup == null) {
        break missingId;
      }

      id = R.id.markers_label;
      TextView markersLabel = ViewBindings.findChildViewById(rootView, id);
      if (markersLabel == null) {
        break missingId;
      }

      id = R.id.selected_marker_coords_label;
      TextView selectedMarkerCoordsLabel = ViewBindings.findChildViewById(rootView, id);
      if (selectedMarkerCoordsLabel == null) {
        break missingId;
      }

      id = R.id.task_address;
      TextView taskAddress = ViewBindings.findChildViewById(rootView, id);
      if (taskAddress == null) {
        break missingId;
      }

      id = R.id.task_coordinates;
      TextView taskCoordinates = ViewBindings.findChildViewById(rootView, id);
      if (taskCoordinates == null) {
        break missingId;
      }

      id = R.id.task_id;
      TextView taskId = ViewBindings.findChildViewById(rootView, id);
      if (taskId == null) {
        break missingId;
      }

      id = R.id.task_site_id;
      TextView taskSiteId = ViewBindings.findChildViewById(rootView, id);
      if (taskSiteId == null) {
        break missingId;
      }

      id = R.id.task_status;
      TextView taskStatus = ViewBindings.findChildViewById(rootView, id);
      if (taskStatus == null) {
        break missingId;
      }

      id = R.id.task_work_type;
      TextView taskWorkType = ViewBindings.findChildViewById(rootView, id);
      if (taskWorkType == null) {
        break missingId;
      }

      // Requires the layout root to be a ScrollView, or a ClassCastException is thrown here. The
      // argument order must match the constructor's parameter order, because most adjacent
      // parameters are TextViews and a mismatch would not be caught at compile time.
      return new AppextensionslibraryBottomSheetTaskBinding((ScrollView) rootView, areaCenterCoords,
          areaCenterLabel, areaCoords, areaPointsToggle, areaVisitStatus, areasGroup, areasLabel,
          button2gisMap, buttonYandexMap, closeButton, customerLogo, goToApplicationButton,
          markersGroup, markersLabel, selectedMarkerCoordsLabel, taskAddress, taskCoordinates,
          taskId, taskSiteId, taskStatus, taskWorkType);
    }
    // getResourceName converts the stored numeric id into its package:type/entry form, so the
    // message names the missing view as it appears in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
