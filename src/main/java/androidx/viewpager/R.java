package androidx.viewpager;

public final class R {
    private R() {}

    public static final class attr {
        public static int alpha = 0x7f010037;
        public static int font = 0x7f01022B;
        public static int fontProviderAuthority = 0x7f01022D;
        public static int fontProviderCerts = 0x7f01022E;
        public static int fontProviderFetchStrategy = 0x7f010230;
        public static int fontProviderFetchTimeout = 0x7f010231;
        public static int fontProviderPackage = 0x7f010232;
        public static int fontProviderQuery = 0x7f010233;
        public static int fontStyle = 0x7f010235;
        public static int fontVariationSettings = 0x7f010236;
        public static int fontWeight = 0x7f010237;
        public static int ttcIndex = 0x7f0105A8;

        private attr() {}
    }

    public static final class styleable {
        public static int[] ColorStateListItem = {
            android.R.attr.color,
            android.R.attr.alpha,
            android.R.attr.lStar,
            0x7f010037,
            0x7f0102A3
        };
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_lStar = 4;

        public static int[] FontFamily = {
            0x7f01022D,
            0x7f01022E,
            0x7f01022F,
            0x7f010230,
            0x7f010231,
            0x7f010232,
            0x7f010233,
            0x7f010234
        };
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;

        public static int[] FontFamilyFont = {
            android.R.attr.font,
            android.R.attr.fontWeight,
            android.R.attr.fontStyle,
            android.R.attr.ttcIndex,
            android.R.attr.fontVariationSettings,
            0x7f01022B,
            0x7f010235,
            0x7f010236,
            0x7f010237,
            0x7f0105A8
        };
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;

        public static int[] GradientColor = {
            android.R.attr.startColor,
            android.R.attr.endColor,
            android.R.attr.type,
            android.R.attr.centerX,
            android.R.attr.centerY,
            android.R.attr.gradientRadius,
            android.R.attr.tileMode,
            android.R.attr.centerColor,
            android.R.attr.startX,
            android.R.attr.startY,
            android.R.attr.endX,
            android.R.attr.endY
        };
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_type = 2;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;

        public static int[] GradientColorItem = {
            android.R.attr.color,
            android.R.attr.offset
        };
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;

        private styleable() {}
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 0x7f070057;
        public static int compat_button_inset_vertical_material = 0x7f070058;
        public static int compat_button_padding_horizontal_material = 0x7f070059;
        public static int compat_button_padding_vertical_material = 0x7f07005A;
        public static int compat_control_corner_material = 0x7f07005B;
        public static int compat_notification_large_icon_max_height = 0x7f07005C;
        public static int compat_notification_large_icon_max_width = 0x7f07005D;
        public static int notification_action_icon_size = 0x7f070349;
        public static int notification_action_text_size = 0x7f07034A;
        public static int notification_big_circle_margin = 0x7f07034B;
        public static int notification_content_margin_start = 0x7f07034C;
        public static int notification_large_icon_height = 0x7f07034D;
        public static int notification_large_icon_width = 0x7f07034E;
        public static int notification_main_column_padding_top = 0x7f07034F;
        public static int notification_media_narrow_margin = 0x7f070350;
        public static int notification_right_icon_size = 0x7f070351;
        public static int notification_right_side_padding_top = 0x7f070352;
        public static int notification_small_icon_background_padding = 0x7f070353;
        public static int notification_small_icon_size_as_large = 0x7f070354;
        public static int notification_subtext_size = 0x7f070355;
        public static int notification_top_pad = 0x7f070356;
        public static int notification_top_pad_large_text = 0x7f070357;

        private dimen() {}
    }

    public static final class color {
        public static int notification_action_color_filter = 0x7f06031A;
        public static int notification_icon_bg_color = 0x7f06031B;
        public static int ripple_material_light = 0x7f060327;
        public static int secondary_text_default_material_light = 0x7f060329;

        private color() {}
    }

    public static final class layout {
        public static int notification_action = 0x7f0D0083;
        public static int notification_action_tombstone = 0x7f0D0084;
        public static int notification_template_custom_big = 0x7f0D008B;
        public static int notification_template_icon_group = 0x7f0D008C;
        public static int notification_template_part_chronometer = 0x7f0D0090;
        public static int notification_template_part_time = 0x7f0D0091;

        private layout() {}
    }

    public static final class id {
        public static int action_container = 0x7f0A003B;
        public static int action_divider = 0x7f0A003D;
        public static int action_image = 0x7f0A003E;
        public static int action_text = 0x7f0A0044;
        public static int actions = 0x7f0A0045;
        public static int async = 0x7f0A005F;
        public static int blocking = 0x7f0A006C;
        public static int chronometer = 0x7f0A0094;
        public static int forever = 0x7f0A012B;
        public static int icon = 0x7f0A0146;
        public static int icon_group = 0x7f0A0148;
        public static int info = 0x7f0A0152;
        public static int italic = 0x7f0A0158;
        public static int line1 = 0x7f0A016B;
        public static int line3 = 0x7f0A016C;
        public static int normal = 0x7f0A01CD;
        public static int notification_background = 0x7f0A01CF;
        public static int notification_main_column = 0x7f0A01D0;
        public static int notification_main_column_container = 0x7f0A01D1;
        public static int right_icon = 0x7f0A020F;
        public static int right_side = 0x7f0A0210;
        public static int tag_transition_group = 0x7f0A0269;
        public static int tag_unhandled_key_event_manager = 0x7f0A026A;
        public static int tag_unhandled_key_listeners = 0x7f0A026B;
        public static int text = 0x7f0A0273;
        public static int text2 = 0x7f0A0274;
        public static int time = 0x7f0A0289;
        public static int title = 0x7f0A028A;

        private id() {}
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 0x7f0B004A;

        private integer() {}
    }

    public static final class drawable {
        public static int notification_action_background = 0x7f080183;
        public static int notification_bg = 0x7f080184;
        public static int notification_bg_low = 0x7f080185;
        public static int notification_bg_low_normal = 0x7f080186;
        public static int notification_bg_low_pressed = 0x7f080187;
        public static int notification_bg_normal = 0x7f080188;
        public static int notification_bg_normal_pressed = 0x7f080189;
        public static int notification_icon_background = 0x7f08018A;
        public static int notification_template_icon_bg = 0x7f08018C;
        public static int notification_template_icon_low_bg = 0x7f08018D;
        public static int notification_tile_bg = 0x7f08018E;
        public static int notify_panel_notification_icon_bg = 0x7f08018F;

        private drawable() {}
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 0x7f120182;

        private string() {}
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 0x7f13020F;
        public static int TextAppearance_Compat_Notification_Info = 0x7f130210;
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f130212;
        public static int TextAppearance_Compat_Notification_Time = 0x7f130215;
        public static int TextAppearance_Compat_Notification_Title = 0x7f130217;
        public static int Widget_Compat_NotificationActionContainer = 0x7f130386;
        public static int Widget_Compat_NotificationActionText = 0x7f130387;

        private style() {}
    }
}
