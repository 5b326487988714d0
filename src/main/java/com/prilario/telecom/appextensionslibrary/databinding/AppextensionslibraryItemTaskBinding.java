/*
 * Binds the task item layout to typed fields. The root is a CardView holding an arrow image, a
 * customer logo image and text views for the task ID, site ID, status and work type. inflate
 * builds the tree and calls bind, or a caller can bind an existing root directly, for example one
 * that is already attached to a list. bind resolves the six children by ID in field order and
 * returns a fully populated binding. If any child is missing, it throws a NullPointerException
 * that names the first absent ID. All view references are final and set once in the private
 * constructor.
 */
package com.prilario.telecom.appextensionslibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilario.telecom.appextensionslibrary.R;

public final class AppextensionslibraryItemTaskBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final ImageView customerLogo;

  @NonNull
  public final TextView taskId;

  @NonNull
  public final TextView taskSiteId;

  @NonNull
  public final TextView taskStatus;

  @NonNull
  public final TextView taskWorkType;

  /**
   * Private, and called only from bind once all six lookups have returned non-null views.
   */
  private AppextensionslibraryItemTaskBinding(@NonNull CardView rootView,
      @NonNull ImageView arrowIcon, @NonNull ImageView customerLogo, @NonNull TextView taskId,
      @NonNull TextView taskSiteId, @NonNull TextView taskStatus,
      @NonNull TextView taskWorkType) {
    this.rootView = rootView;
    this.arrowIcon = arrowIcon;
    this.customerLogo = customerLogo;
    this.taskId = taskId;
    this.taskSiteId = taskSiteId;
    this.taskStatus = taskStatus;
    this.taskWorkType = taskWorkType;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AppextensionslibraryItemTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppextensionslibraryItemTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build layout params for that container while attachment
    // is done separately, so bind always gets the item's own CardView root.
    View root = inflater.inflate(R.layout.appextensionslibrary_item_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppextensionslibraryItemTaskBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before searching, so a break leaves id pointing at the view that
    // failed. If customer_logo is absent, the search stops there and the message names
    // customer_logo, even when the later text views are also missing.
    missingId: {
      id = R.id.arrow_icon;
      // The lookup covers the views below rootView. Assigning the result to ImageView casts it, so
      // a view of the wrong class under this ID throws ClassCastException.
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.customer_logo;
      ImageView customerLogo = ViewBindings.findChildViewById(rootView, id);
      if (customerLogo == null) {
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

      // Requires the root to be a CardView; otherwise this cast throws ClassCastException.
      return new AppextensionslibraryItemTaskBinding((CardView) rootView, arrowIcon, customerLogo,
          taskId, taskSiteId, taskStatus, taskWorkType);
    }
    // Turns the failing numeric ID into its package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
