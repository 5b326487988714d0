/*
 * Wraps the views of the activity_single_media_viewer layout so callers reach them as typed fields
 * instead of looking each one up. Both inflate overloads end in bind, which looks up five child
 * views by id and, if all are found, passes them with the root to the private constructor. If any
 * one is missing, bind throws, and the exception names the first id it could not find. Instances
 * are immutable once built.
 */
package com.prilario.telecom.cameraxlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilario.telecom.cameraxlibrary.R;

/**
 * Holds the views of activity_single_media_viewer that SingleMediaViewerActivity uses.
 */
public final class ActivitySingleMediaViewerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView readyTextButton;

    @NonNull
    public final RelativeLayout topContainer;

    @NonNull
    public final PlayerView videoView;

    private ActivitySingleMediaViewerBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageButton closeButton, @NonNull ImageView imageView,
            @NonNull TextView readyTextButton, @NonNull RelativeLayout topContainer,
            @NonNull PlayerView videoView) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.imageView = imageView;
        this.readyTextButton = readyTextButton;
        this.topContainer = topContainer;
        this.videoView = videoView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySingleMediaViewerBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given and nothing is attached, so the layout's root params are not resolved
        // against any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySingleMediaViewerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached and attaches afterwards by hand, so the result is the
        // layout's own root and never the parent. When attachToParent is true, parent must not be
        // null, or addView throws.
        View root = inflater.inflate(R.layout.activity_single_media_viewer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySingleMediaViewerBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before it searches. A break therefore leaves id holding the view
        // that failed, and the code after the block reports that id. Lookups run in field order
        // and stop at the first miss.
        missingId: {
            id = R.id.closeButton;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.readyTextButton;
            TextView readyTextButton = ViewBindings.findChildViewById(rootView, id);
            if (readyTextButton == null) {
                break missingId;
            }

            id = R.id.topContainer;
            RelativeLayout topContainer = ViewBindings.findChildViewById(rootView, id);
            if (topContainer == null) {
                break missingId;
            }

            id = R.id.videoView;
            PlayerView videoView = ViewBindings.findChildViewById(rootView, id);
            if (videoView == null) {
                break missingId;
            }

            // This cast throws ClassCastException if rootView is not a ConstraintLayout, even when
            // all five children are present.
            return new ActivitySingleMediaViewerBinding((ConstraintLayout) rootView, closeButton,
                    imageView, readyTextButton, topContainer, videoView);
        }
        // This is reached only through a break, so id is the first missing view. For example, a
        // layout without videoView reports the resource name of R.id.videoView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
