/*
 * Holds typed references to the registration layout's views: a ConstraintLayout root containing a
 * PreviewView, a BoundingBoxOverlay, a LinearLayout, an EditText and a CustomButtonView. Both
 * inflate overloads inflate the layout and pass the root to bind. bind can also be called directly
 * on a root inflated elsewhere. It finds each child by id and builds the object only when all five
 * are present, so every public field is set once and never null afterwards.
 */
package com.prilario.telecom.appextensionslibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilario.telecom.appextensionslibrary.R;
import com.prilario.telecom.appextensionslibrary.facenet.BoundingBoxOverlay;
import com.prilario.telecom.appextensionslibrary.map.ui.CustomButtonView;

public final class ActivityRegisterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BoundingBoxOverlay bboxOverlay;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final CustomButtonView btnCapture;

  @NonNull
  public final EditText etName;

  @NonNull
  public final PreviewView previewView;

  /**
   * Private; only bind calls it, and only after every lookup has succeeded.
   */
  private ActivityRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull BoundingBoxOverlay bboxOverlay, @NonNull LinearLayout bottomContainer,
      @NonNull CustomButtonView btnCapture, @NonNull EditText etName,
      @NonNull PreviewView previewView) {
    this.rootView = rootView;
    this.bboxOverlay = bboxOverlay;
    this.bottomContainer = bottomContainer;
    this.btnCapture = btnCapture;
    this.etName = etName;
    this.previewView = previewView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from a container and stays detached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so here it only supplies LayoutParams and the
    // add happens below. When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so a break leaves id naming the first view not
    // found. For example, if bottom_container is absent, the break happens with id equal to
    // R.id.bottom_container, and the later three lookups never run.
    missingId: {
      id = R.id.bbox_overlay;
      BoundingBoxOverlay bboxOverlay = ViewBindings.findChildViewById(rootView, id);
      if (bboxOverlay == null) {
        break missingId;
      }

      id = R.id.bottom_container;
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.btn_capture;
      CustomButtonView btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type fails
      // here with a ClassCastException.
      return new ActivityRegisterBinding((ConstraintLayout) rootView, bboxOverlay, bottomContainer,
          btnCapture, etName, previewView);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the exception text
    // names the layout id rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
