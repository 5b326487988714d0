/*
 * Connects the activity_main_camera layout to typed fields. A caller either inflates a fresh copy
 * through one of the two inflate methods or hands an existing view tree to bind. bind looks up
 * every required child by id in a fixed order and, only when all are found, passes them with the
 * root to the private constructor. If any view is absent it throws instead of returning a partly
 * filled object, so every public field of a returned instance is non-null and refers to a view
 * inside getRoot().
 */
package com.prilario.telecom.cameraxlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilario.telecom.cameraxlibrary.CameraButtonView;
import com.prilario.telecom.cameraxlibrary.R;
import com.prilario.telecom.cameraxlibrary.VerticalSeekBar;

/**
 * Each public field is final and assigned exactly once in the constructor, so a binding stays tied
 * to the single view tree it was built from. Bind again to point at a different tree.
 */
public final class ActivityMainCameraBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot. bind obtains it by casting the view it was
     * given to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CameraButtonView captureButton;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final ImageView hideThumbnailsButton;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final TextView mediaCountText;

    @NonNull
    public final FrameLayout mediaCounterContainer;

    @NonNull
    public final View modeSwitchBackground;

    @NonNull
    public final ImageButton openGalleryButton;

    @NonNull
    public final Button photoModeButton;

    /**
     * Кнопка готовности фото/видео
     */
    @NonNull
    public final TextView readyTextButton;

    @NonNull
    public final ImageButton switchCameraButton;

    /**
     * Кнопка переключения режима
     */
    @NonNull
    public final ConstraintLayout switchModeContainer;

    /**
     * Список превью медиа
     */
    @NonNull
    public final RecyclerView thumbnailsRecyclerView;

    @NonNull
    public final ImageButton toggleFlashButton;

    @NonNull
    public final ImageButton toggleFlashButtonEnd;

    /**
     * Разметка поверх вью
     */
    @NonNull
    public final ConstraintLayout topRelativeLayout;

    /**
     * The field name is written in camel case, but the layout id it comes from is
     * vertical_centerline, as the lookup in bind shows.
     */
    @NonNull
    public final Guideline verticalCenterline;

    /**
     * контейнер
     */
    @NonNull
    public final LinearLayout verticalSeekBarContainer;

    /**
     * ПРодолжительность записи видео
     */
    @NonNull
    public final TextView videoDurationText;

    /**
     * Контейнер под продолжительность записи видео
     */
    @NonNull
    public final RelativeLayout videoDurationTextContainer;

    @NonNull
    public final Button videoModeButton;

    @NonNull
    public final PreviewView viewFinder;

    @NonNull
    public final ImageView zoomMinusView;

    @NonNull
    public final ImageView zoomPlusView;

    @NonNull
    public final VerticalSeekBar zoomSeekBar;

    /**
     * Private, so the only way to get an instance is bind, which checks every argument for null
     * first. Many parameters share a type, for example the several ImageButtons and the two
     * Buttons. A swapped pair here or in the call in bind would still compile but would bind the
     * wrong view.
     */
    private ActivityMainCameraBinding(@NonNull ConstraintLayout rootView,
            @NonNull CameraButtonView captureButton, @NonNull ImageButton closeButton,
            @NonNull ImageView hideThumbnailsButton, @NonNull LinearLayout linearLayout,
            @NonNull TextView mediaCountText, @NonNull FrameLayout mediaCounterContainer,
            @NonNull View modeSwitchBackground, @NonNull ImageButton openGalleryButton,
            @NonNull Button photoModeButton, @NonNull TextView readyTextButton,
            @NonNull ImageButton switchCameraButton,
            @NonNull ConstraintLayout switchModeContainer,
            @NonNull RecyclerView thumbnailsRecyclerView, @NonNull ImageButton toggleFlashButton,
            @NonNull ImageButton toggleFlashButtonEnd,
            @NonNull ConstraintLayout topRelativeLayout, @NonNull Guideline verticalCenterline,
            @NonNull LinearLayout verticalSeekBarContainer, @NonNull TextView videoDurationText,
            @NonNull RelativeLayout videoDurationTextContainer, @NonNull Button videoModeButton,
            @NonNull PreviewView viewFinder, @NonNull ImageView zoomMinusView,
            @NonNull ImageView zoomPlusView, @NonNull VerticalSeekBar zoomSeekBar) {
        this.rootView = rootView;
        this.captureButton = captureButton;
        this.closeButton = closeButton;
        this.hideThumbnailsButton = hideThumbnailsButton;
        this.linearLayout = linearLayout;
        this.mediaCountText = mediaCountText;
        this.mediaCounterContainer = mediaCounterContainer;
        this.modeSwitchBackground = modeSwitchBackground;
        this.openGalleryButton = openGalleryButton;
        this.photoModeButton = photoModeButton;
        this.readyTextButton = readyTextButton;
        this.switchCameraButton = switchCameraButton;
        this.switchModeContainer = switchModeContainer;
        this.thumbnailsRecyclerView = thumbnailsRecyclerView;
        this.toggleFlashButton = toggleFlashButton;
        this.toggleFlashButtonEnd = toggleFlashButtonEnd;
        this.topRelativeLayout = topRelativeLayout;
        this.verticalCenterline = verticalCenterline;
        this.verticalSeekBarContainer = verticalSeekBarContainer;
        this.videoDurationText = videoDurationText;
        this.videoDurationTextContainer = videoDurationTextContainer;
        this.videoModeButton = videoModeButton;
        this.viewFinder = viewFinder;
        this.zoomMinusView = zoomMinusView;
        this.zoomPlusView = zoomPlusView;
        this.zoomSeekBar = zoomSeekBar;
    }

    /**
     * Returns the exact view that was passed to bind, already typed as ConstraintLayout. This
     * satisfies the ViewBinding contract.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching. The layout's root therefore gets no
     * LayoutParams from a parent and is left detached for the caller to place.
     */
    @NonNull
    public static ActivityMainCameraBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is used only so the inflater can build LayoutParams for the root. Attaching is a
     * separate step. Precondition: when attachToParent is true, parent must be non-null, otherwise
     * the addView call throws NullPointerException.
     */
    @NonNull
    public static ActivityMainCameraBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false means the inflater returns the layout's own root and not the parent. bind
        // needs exactly that root so it can cast it to ConstraintLayout and search below it.
        View root = inflater.inflate(R.layout.activity_main_camera, parent, false);
        if (attachToParent) {
            // The root is attached before bind runs. If a required view is missing, bind throws,
            // but root has already been added to parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Also works on a tree that was inflated elsewhere. The view must be a ConstraintLayout, but
     * that cast is reached only after every lookup succeeds. A missing child is therefore reported
     * before a wrong root type.
     */
    @NonNull
    public static ActivityMainCameraBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // Each step writes its id into id before it searches, so a break leaves id holding exactly
        // the view that failed. Example: if closeButton is absent, captureButton is found, id
        // becomes R.id.closeButton, the lookup returns null, and the remaining lookups are
        // skipped. The code after the block then reports closeButton.
        missingId: {
            id = R.id.captureButton;
            // ViewBindings.findChildViewById searches the views below rootView, not rootView
            // itself. It returns null when rootView is not a ViewGroup or no descendant has the
            // id.
            CameraButtonView captureButton = ViewBindings.findChildViewById(rootView, id);
            if (captureButton == null) {
                break missingId;
            }

            id = R.id.closeButton;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.hideThumbnailsButton;
            ImageView hideThumbnailsButton = ViewBindings.findChildViewById(rootView, id);
            if (hideThumbnailsButton == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.mediaCountText;
            TextView mediaCountText = ViewBindings.findChildViewById(rootView, id);
            if (mediaCountText == null) {
                break missingId;
            }

            id = R.id.mediaCounterContainer;
            FrameLayout mediaCounterContainer = ViewBindings.findChildViewById(rootView, id);
            if (mediaCounterContainer == null) {
                break missingId;
            }

            id = R.id.modeSwitchBackground;
            View modeSwitchBackground = ViewBindings.findChildViewById(rootView, id);
            if (modeSwitchBackground == null) {
                break missingId;
            }

            id = R.id.openGalleryButton;
            ImageButton openGalleryButton = ViewBindings.findChildViewById(rootView, id);
            if (openGalleryButton == null) {
                break missingId;
            }

            id = R.id.photoModeButton;
            Button photoModeButton = ViewBindings.findChildViewById(rootView, id);
            if (photoModeButton == null) {
                break missingId;
            }

            id = R.id.readyTextButton;
            TextView readyTextButton = ViewBindings.findChildViewById(rootView, id);
            if (readyTextButton == null) {
                break missingId;
            }

            id = R.id.switchCameraButton;
            ImageButton switchCameraButton = ViewBindings.findChildViewById(rootView, id);
            if (switchCameraButton == null) {
                break missingId;
            }

            id = R.id.switchModeContainer;
            ConstraintLayout switchModeContainer = ViewBindings.findChildViewById(rootView, id);
            if (switchModeContainer == null) {
                break missingId;
            }

            id = R.id.thumbnailsRecyclerView;
            RecyclerView thumbnailsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailsRecyclerView == null) {
                break missingId;
            }

            id = R.id.toggleFlashButton;
            ImageButton toggleFlashButton = ViewBindings.findChildViewById(rootView, id);
            if (toggleFlashButton == null) {
                break missingId;
            }

            id = R.id.toggleFlashButtonEnd;
            ImageButton toggleFlashButtonEnd = ViewBindings.findChildViewById(rootView, id);
            if (toggleFlashButtonEnd == null) {
                break missingId;
            }

            id = R.id.topRelativeLayout;
            ConstraintLayout topRelativeLayout = ViewBindings.findChildViewById(rootView, id);
            if (topRelativeLayout == null) {
                break missingId;
            }

            // This is the one lookup that uses the snake_case id vertical_centerline. Renaming the
            // id in the layout without renaming it here makes this lookup fail.
            id = R.id.vertical_centerline;
            Guideline verticalCenterline = ViewBindings.findChildViewById(rootView, id);
            if (verticalCenterline == null) {
                break missingId;
            }

            id = R.id.verticalSeekBarContainer;
            LinearLayout verticalSeekBarContainer = ViewBindings.findChildViewById(rootView, id);
            if (verticalSeekBarContainer == null) {
                break missingId;
            }

            id = R.id.videoDurationText;
            TextView videoDurationText = ViewBindings.findChildViewById(rootView, id);
            if (videoDurationText == null) {
                break missingId;
            }

            id = R.id.videoDurationTextContainer;
            RelativeLayout videoDurationTextContainer = ViewBindings.findChildViewById(rootView, id);
            if (videoDurationTextContainer == null) {
                break missingId;
            }

            id = R.id.videoModeButton;
            Button videoModeButton = ViewBindings.findChildViewById(rootView, id);
            if (videoModeButton == null) {
                break missingId;
            }

            id = R.id.viewFinder;
            PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
            if (viewFinder == null) {
                break missingId;
            }

            id = R.id.zoomMinusView;
            ImageView zoomMinusView = ViewBindings.findChildViewById(rootView, id);
            if (zoomMinusView == null) {
                break missingId;
            }

            id = R.id.zoomPlusView;
            ImageView zoomPlusView = ViewBindings.findChildViewById(rootView, id);
            if (zoomPlusView == null) {
                break missingId;
            }

            id = R.id.zoomSeekBar;
            VerticalSeekBar zoomSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (zoomSeekBar == null) {
                break missingId;
            }

            // Reached only when all lookups found their views. The cast to ConstraintLayout throws
            // ClassCastException if rootView is another type. The argument order must match the
            // constructor's parameter order.
            return new ActivityMainCameraBinding((ConstraintLayout) rootView, captureButton,
                    closeButton, hideThumbnailsButton, linearLayout, mediaCountText,
                    mediaCounterContainer, modeSwitchBackground, openGalleryButton, photoModeButton,
                    readyTextButton, switchCameraButton, switchModeContainer, thumbnailsRecyclerView,
                    toggleFlashButton, toggleFlashButtonEnd, topRelativeLayout, verticalCenterline,
                    verticalSeekBarContainer, videoDurationText, videoDurationTextContainer,
                    videoModeButton, viewFinder, zoomMinusView, zoomPlusView, zoomSeekBar);
        }
        // getResourceName returns the name in package:type/entry form, so the message identifies
        // the missing view precisely. It throws Resources.NotFoundException instead if the id is
        // unknown to the view's resources.
        String missingId = rootView.getResources().getResourceName(id);
        // Failing with an exception, rather than returning null, guarantees that callers of bind
        // and inflate never receive a binding with unset views.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
