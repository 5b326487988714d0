package com.prilario.telecom.cameraxlibrary;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131099694;
        public static int black_50 = 2131099695;
        public static int colorAccent = 2131099710;
        public static int colorPrimary = 2131099711;
        public static int colorPrimaryDark = 2131099712;
        public static int live_red = 2131099781;
        public static int transparent = 2131100468;
        public static int white = 2131100469;
        public static int white_20 = 2131100470;
        public static int white_50 = 2131100471;

        private color() {}
    }

    public static final class dimen {
        public static int horizontal_space_width = 2131165374;
        public static int item_height = 2131165375;
        public static int item_width = 2131165379;
        public static int item_width_with_space = 2131165380;
        public static int margin_size = 2131165789;
        public static int padding_large = 2131166040;
        public static int padding_medium = 2131166041;
        public static int padding_small = 2131166042;
        public static int recycler_view_item_width = 2131166050;
        public static int text_size_large = 2131166059;
        public static int text_size_medium = 2131166060;
        public static int text_size_small = 2131166061;

        private dimen() {}
    }

    public static final class drawable {
        public static int cursor_color = 2131230895;
        public static int ic_add_image = 2131230982;
        public static int ic_bucket = 2131230985;
        public static int ic_camera = 2131230992;
        public static int ic_camera_swap = 2131230993;
        public static int ic_camera_swap_front = 2131230994;
        public static int ic_chevron_right = 2131230995;
        public static int ic_close = 2131230998;
        public static int ic_flash_off = 2131230999;
        public static int ic_flash_on = 2131231000;
        public static int ic_image = 2131231001;
        public static int ic_launcher_background = 2131231003;
        public static int ic_launcher_foreground = 2131231004;
        public static int ic_minus = 2131231012;
        public static int ic_plus = 2131231017;
        public static int ic_video = 2131231020;
        public static int rounded_background = 2131231128;
        public static int rounded_background_dark = 2131231129;
        public static int rounded_background_white = 2131231130;
        public static int rounded_border = 2131231131;
        public static int rounded_border_edit_text = 2131231132;
        public static int rounded_border_transparent = 2131231133;
        public static int seekbar_progress_style = 2131231134;
        public static int text_select_handle = 2131231139;

        private drawable() {}
    }

    public static final class id {
        public static int bottomGuideLine = 2131361902;
        public static int cancelImageButton = 2131361925;
        public static int captureButton = 2131361928;
        public static int closeButton = 2131361946;
        public static int deleteButton = 2131361976;
        public static int deleteImageButton = 2131361977;
        public static int durationTextView = 2131362002;
        public static int exo_play_pause = 2131362049;
        public static int exo_progress = 2131362053;
        public static int fakeVideoPlayer = 2131362072;
        public static int hideThumbnailsButton = 2131362111;
        public static int imageView = 2131362126;
        public static int linearLayout = 2131362158;
        public static int mediaCountText = 2131362194;
        public static int mediaCounterContainer = 2131362195;
        public static int mediaImageView = 2131362196;
        public static int mediaViewPager = 2131362197;
        public static int mediaViewerThumbnailImageView = 2131362198;
        public static int mediaViewerThumbnailProgressBar = 2131362199;
        public static int mediaViewerThumbnailsRecyclerView = 2131362200;
        public static int modeSwitchBackground = 2131362206;
        public static int openGalleryButton = 2131362264;
        public static int photoModeButton = 2131362295;
        public static int progressSeekBar = 2131362305;
        public static int readyTextButton = 2131362311;
        public static int switchCameraButton = 2131362396;
        public static int switchModeContainer = 2131362397;
        public static int thumbnailImageView = 2131362438;
        public static int thumbnailProgressBar = 2131362439;
        public static int thumbnailsRecyclerView = 2131362440;
        public static int toggleFlashButton = 2131362446;
        public static int toggleFlashButtonEnd = 2131362447;
        public static int topContainer = 2131362450;
        public static int topRelativeLayout = 2131362452;
        public static int verticalSeekBarContainer = 2131362477;
        public static int vertical_centerline = 2131362478;
        public static int videoDurationText = 2131362480;
        public static int videoDurationTextContainer = 2131362481;
        public static int videoDurationTextView = 2131362482;
        public static int videoIconImageView = 2131362483;
        public static int videoModeButton = 2131362484;
        public static int videoTimeContainer = 2131362485;
        public static int videoView = 2131362486;
        public static int viewFinder = 2131362488;
        public static int zoomMinusView = 2131362510;
        public static int zoomPlusView = 2131362511;
        public static int zoomSeekBar = 2131362512;

        private id() {}
    }

    public static final class layout {
        public static int activity_main_camera = 2131558429;
        public static int activity_media_viewer = 2131558430;
        public static int activity_single_media_viewer = 2131558432;
        public static int fragment_media = 2131558469;
        public static int layout_exoplayer_control_views = 2131558474;
        public static int media_viewer_thumbnail_item = 2131558497;
        public static int thumbnail_item = 2131558567;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131886112;

        private string() {}
    }

    public static final class style {
        public static int EditTextTheme = 2131951917;
        public static int ProgressBarTheme = 2131952015;
        public static int Theme_CameraXApp = 2131952243;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082690;

        private xml() {}
    }
}
