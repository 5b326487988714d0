/*
 * Binds the camera screen layout to typed fields. The root is a ConstraintLayout holding a camera
 * PreviewView, a BoundingBoxOverlay drawn over it, a log TextView, a bottom LinearLayout container
 * and a CustomButtonView close button. The inflate overloads inflate the layout and pass the root
 * to bind. bind finds all five children by ID in field order and returns a binding whose fields
 * are set once and never change. If a child is absent, bind throws a NullPointerException naming
 * the first missing ID.
 */
package com.prilario.telecom.appextensionslibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilario.telecom.appextensionslibrary.R;
import com.prilario.telecom.appextensionslibrary.facenet.BoundingBoxOverlay;
import com.prilario.telecom.appextensionslibrary.map.ui.CustomButtonView;

public final class FacenetActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BoundingBoxOverlay bboxOverlay;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final CustomButtonView btnClose;

  @NonNull
  public final TextView logTextview;

  @NonNull
  public final PreviewView previewView;

  /**
   * Private, so instances exist only after bind has found every required view.
   */
  private FacenetActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull BoundingBoxOverlay bboxOverlay, @NonNull LinearLayout bottomContainer,
      @NonNull CustomButtonView btnClose, @NonNull TextView logTextview,
      @NonNull PreviewView previewView) {
    this.rootView = rootView;
    this.bboxOverlay = bboxOverlay;
    this.bottomContainer = bottomContainer;
    this.btnClose = btnClose;
    this.logTextview = logTextview;
    this.previewView = previewView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FacenetActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attachment, so the caller sets the returned root as content or
    // adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FacenetActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can create matching layout params; attaching
    // happens in the next step, which keeps root as this layout's ConstraintLayout.
    View root = inflater.inflate(R.layout.facenet_activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FacenetActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so when a lookup fails and the block is left, id still
    // identifies that view. For example, if bbox_overlay exists but bottom_container does not, the
    // message names bottom_container.
    missingId: {
      id = R.id.bbox_overlay;
      // The result is cast to BoundingBoxOverlay on assignment, so a view of another class with
      // this ID throws ClassCastException rather than yielding null.
      BoundingBoxOverlay bboxOverlay = ViewBindings.findChildViewById(rootView, id);
      if (bboxOverlay == null) {
        break missingId;
      }

      id = R.id.bottom_container;
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.btn_close;
      // The close button must be a CustomButtonView; a plain button under btn_close fails the same
      // cast.
      CustomButtonView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.log_textview;
      TextView logTextview = ViewBindings.findChildViewById(rootView, id);
      if (logTextview == null) {
        break missingId;
      }

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FacenetActivityMainBinding((ConstraintLayout) rootView, bboxOverlay,
          bottomContainer, btnClose, logTextview, previewView);
    }
    // getResourceName converts the failing ID into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
