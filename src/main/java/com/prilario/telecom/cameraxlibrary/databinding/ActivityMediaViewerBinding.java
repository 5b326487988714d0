/*
 * Connects the activity_media_viewer layout to typed fields in the same way as the camera screen's
 * binding. The inflate methods create the layout and hand its root to bind. bind resolves each
 * required child by id in field order, records the id of the first one that is missing and throws,
 * or else builds an instance through the private constructor. A returned object therefore always
 * has non-null references to the root and to all eleven child views.
 */
package com.prilario.telecom.cameraxlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.prilario.telecom.cameraxlibrary.R;

/**
 * All fields are final and set once by the constructor from views that bind has already found.
 * They stay valid only for the tree that was bound.
 */
public final class ActivityMediaViewerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Guideline bottomGuideLine;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final ImageButton deleteButton;

    @NonNull
    public final TextView durationTextView;

    @NonNull
    public final ConstraintLayout fakeVideoPlayer;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final ImageView mediaImageView;

    @NonNull
    public final ViewPager2 mediaViewPager;

    @NonNull
    public final RecyclerView mediaViewerThumbnailsRecyclerView;

    /**
     * Панель управления плеером
     */
    @NonNull
    public final SeekBar progressSeekBar;

    /**
     * Разметка поверх вью
     */
    @NonNull
    public final RelativeLayout topContainer;

    /**
     * Private, so instances come only from bind. Two ImageButtons and two ConstraintLayouts sit
     * among the parameters, so the argument order in bind must match this order exactly or views
     * would be bound to the wrong fields.
     */
    private ActivityMediaViewerBinding(@NonNull ConstraintLayout rootView,
            @NonNull Guideline bottomGuideLine, @NonNull ImageButton closeButton,
            @NonNull ImageButton deleteButton, @NonNull TextView durationTextView,
            @NonNull ConstraintLayout fakeVideoPlayer, @NonNull LinearLayout linearLayout,
            @NonNull ImageView mediaImageView, @NonNull ViewPager2 mediaViewPager,
            @NonNull RecyclerView mediaViewerThumbnailsRecyclerView,
            @NonNull SeekBar progressSeekBar, @NonNull RelativeLayout topContainer) {
        this.rootView = rootView;
        this.bottomGuideLine = bottomGuideLine;
        this.closeButton = closeButton;
        this.deleteButton = deleteButton;
        this.durationTextView = durationTextView;
        this.fakeVideoPlayer = fakeVideoPlayer;
        this.linearLayout = linearLayout;
        this.mediaImageView = mediaImageView;
        this.mediaViewPager = mediaViewPager;
        this.mediaViewerThumbnailsRecyclerView = mediaViewerThumbnailsRecyclerView;
        this.progressSeekBar = progressSeekBar;
        this.topContainer = topContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMediaViewerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so that the returned view is the layout root. It then adds the
     * root to parent itself if asked to. When attachToParent is true, parent must not be null, or
     * addView throws NullPointerException.
     */
    @NonNull
    public static ActivityMediaViewerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With the attach flag false, the inflater returns the layout's ConstraintLayout root.
        // That root is what bind casts and searches.
        View root = inflater.inflate(R.layout.activity_media_viewer, parent, false);
        if (attachToParent) {
            // Attachment happens before bind, so even if bind later throws, root remains a child
            // of parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMediaViewerBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // id is updated before each search, so a break carries the id of the first missing view
        // out of the block. Example: if deleteButton is absent, bottomGuideLine and closeButton
        // are found, and the break leaves id equal to R.id.deleteButton.
        missingId: {
            id = R.id.bottomGuideLine;
            Guideline bottomGuideLine = ViewBindings.findChildViewById(rootView, id);
            if (bottomGuideLine == null) {
                break missingId;
            }

            id = R.id.closeButton;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.deleteButton;
            ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            id = R.id.durationTextView;
            TextView durationTextView = ViewBindings.findChildViewById(rootView, id);
            if (durationTextView == null) {
                break missingId;
            }

            id = R.id.fakeVideoPlayer;
            ConstraintLayout fakeVideoPlayer = ViewBindings.findChildViewById(rootView, id);
            if (fakeVideoPlayer == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.mediaImageView;
            ImageView mediaImageView = ViewBindings.findChildViewById(rootView, id);
            if (mediaImageView == null) {
                break missingId;
            }

            id = R.id.mediaViewPager;
            ViewPager2 mediaViewPager = ViewBindings.findChildViewById(rootView, id);
            if (mediaViewPager == null) {
                break missingId;
            }

            id = R.id.mediaViewerThumbnailsRecyclerView;
            RecyclerView mediaViewerThumbnailsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (mediaViewerThumbnailsRecyclerView == null) {
                break missingId;
            }

            id = R.id.progressSeekBar;
            SeekBar progressSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (progressSeekBar == null) {
                break missingId;
            }

            id = R.id.topContainer;
            RelativeLayout topContainer = ViewBindings.findChildViewById(rootView, id);
            if (topContainer == null) {
                break missingId;
            }

            // Reached only when all eleven lookups succeeded. The cast fails with
            // ClassCastException if the bound root is not a ConstraintLayout.
            return new ActivityMediaViewerBinding((ConstraintLayout) rootView, bottomGuideLine,
                    closeButton, deleteButton, durationTextView, fakeVideoPlayer, linearLayout,
                    mediaImageView, mediaViewPager, mediaViewerThumbnailsRecyclerView,
                    progressSeekBar, topContainer);
        }
        // Turns the numeric id into its package:type/entry resource name so the error message
        // names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here means bind never returns a binding with a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
