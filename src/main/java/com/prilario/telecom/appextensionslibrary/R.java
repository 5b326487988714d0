package com.prilario.telecom.appextensionslibrary;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}
        public static int buttonText = 0x7f0100AA;
        public static int buttonType = 0x7f0100AD;
        public static int iconColor = 0x7f01025B;
        public static int iconSrc = 0x7f010261;
    }

    public static final class styleable {
        private styleable() {}
        public static int[] AppextensionslibraryCustomButton = {
            0x7f0100AA,
            0x7f0100AD,
            0x7f01025B,
            0x7f010261
        };
        public static int AppextensionslibraryCustomButton_buttonText = 0;
        public static int AppextensionslibraryCustomButton_buttonType = 1;
        public static int AppextensionslibraryCustomButton_iconColor = 2;
        public static int AppextensionslibraryCustomButton_iconSrc = 3;
    }

    public static final class color {
        private color() {}
        public static int appextensionslibrary_colorDarkGray = 0x7f06001D;
        public static int appextensionslibrary_colorGray = 0x7f06001E;
        public static int appextensionslibrary_colorLightGray = 0x7f06001F;
        public static int appextensionslibrary_colorMarkerDefault = 0x7f060020;
        public static int appextensionslibrary_colorMarkerSelected = 0x7f060021;
        public static int appextensionslibrary_colorPrimary = 0x7f060022;
        public static int appextensionslibrary_colorPrimaryLight = 0x7f060023;
        public static int appextensionslibrary_colorProgress = 0x7f060024;
        public static int appextensionslibrary_colorStatusCompleted = 0x7f060025;
        public static int appextensionslibrary_colorStatusInProgress = 0x7f060026;
        public static int appextensionslibrary_colorStatusNew = 0x7f060027;
        public static int appextensionslibrary_colorStatusTextNew = 0x7f060028;
        public static int appextensionslibrary_colorSuccess = 0x7f060029;
    }

    public static final class dimen {
        private dimen() {}
        public static int appextensionslibrary_recycler_item_space = 0x7f070052;
    }

    public static final class drawable {
        private drawable() {}
        public static int appextensionslibrary_circle_gray = 0x7f080078;
        public static int appextensionslibrary_ic_2gis = 0x7f080079;
        public static int appextensionslibrary_ic_arrow_left = 0x7f08007A;
        public static int appextensionslibrary_ic_arrow_right = 0x7f08007B;
        public static int appextensionslibrary_ic_cancel = 0x7f08007C;
        public static int appextensionslibrary_ic_check = 0x7f08007D;
        public static int appextensionslibrary_ic_check_circle_blue_grayborder = 0x7f08007E;
        public static int appextensionslibrary_ic_close = 0x7f08007F;
        public static int appextensionslibrary_ic_delete = 0x7f080080;
        public static int appextensionslibrary_ic_download = 0x7f080081;
        public static int appextensionslibrary_ic_flag_kz = 0x7f080082;
        public static int appextensionslibrary_ic_layers = 0x7f080083;
        public static int appextensionslibrary_ic_minus = 0x7f080084;
        public static int appextensionslibrary_ic_openstreetmap = 0x7f080085;
        public static int appextensionslibrary_ic_outline_marker = 0x7f080086;
        public static int appextensionslibrary_ic_plus = 0x7f080087;
        public static int appextensionslibrary_ic_solid_marker = 0x7f080088;
        public static int appextensionslibrary_ic_yandex = 0x7f080089;
        public static int appextensionslibrary_outline_button_background = 0x7f08008A;
        public static int appextensionslibrary_top_line_rounded = 0x7f08008B;
        public static int appextensionslibrary_zoom_button_background = 0x7f08008C;
        public static int ic_launcher_background = 0x7f08011B;
        public static int ic_launcher_foreground = 0x7f08011C;
        public static int textview_background = 0x7f0801A4;
    }

    public static final class layout {
        private layout() {}
        public static int activity_register = 0x7f0D001F;
        public static int appextensionslibrary_activity_map = 0x7f0D0021;
        public static int appextensionslibrary_bottom_sheet_grouped_task = 0x7f0D0022;
        public static int appextensionslibrary_bottom_sheet_task = 0x7f0D0023;
        public static int appextensionslibrary_custom_button = 0x7f0D0024;
        public static int appextensionslibrary_fragment_offline_maps_bottom_sheet = 0x7f0D0025;
        public static int appextensionslibrary_item_task = 0x7f0D0026;
        public static int facenet_activity_main = 0x7f0D0044;
        public static int item_face = 0x7f0D0049;
    }

    public static final class id {
        private id() {}
        public static int address_label = 0x7f0A0048;
        public static int area_center_coords = 0x7f0A0056;
        public static int area_center_label = 0x7f0A0057;
        public static int area_coords = 0x7f0A0058;
        public static int area_points_toggle = 0x7f0A0059;
        public static int area_visit_status = 0x7f0A005A;
        public static int areas_group = 0x7f0A005B;
        public static int areas_label = 0x7f0A005C;
        public static int arrow_icon = 0x7f0A005D;
        public static int back_button = 0x7f0A0064;
        public static int back_text = 0x7f0A0065;
        public static int bbox_overlay = 0x7f0A0068;
        public static int bottom_container = 0x7f0A006F;
        public static int btn_action_kz = 0x7f0A0074;
        public static int btn_capture = 0x7f0A0075;
        public static int btn_close = 0x7f0A0076;
        public static int btn_delete = 0x7f0A0077;
        public static int button_2gis_map = 0x7f0A007E;
        public static int button_icon = 0x7f0A007F;
        public static int button_text = 0x7f0A0080;
        public static int button_wrapper = 0x7f0A0081;
        public static int button_yandex_map = 0x7f0A0082;
        public static int close_button = 0x7f0A009B;
        public static int coordinatorRoot = 0x7f0A00A8;
        public static int customer_logo = 0x7f0A00AF;
        public static int et_name = 0x7f0A00E2;
        public static int filled = 0x7f0A011F;
        public static int go_to_application_button = 0x7f0A0132;
        public static int group_address = 0x7f0A0136;
        public static int group_coordinates = 0x7f0A0137;
        public static int group_quantity = 0x7f0A0139;
        public static int header_bar = 0x7f0A013C;
        public static int header_container = 0x7f0A013D;
        public static int iv_check_kz = 0x7f0A015A;
        public static int iv_check_openstreetmap = 0x7f0A015B;
        public static int iv_flag_kz = 0x7f0A015C;
        public static int iv_icon_openstreetmap = 0x7f0A015D;
        public static int layer_button = 0x7f0A0161;
        public static int layer_container = 0x7f0A0162;
        public static int layout_kazakhstan = 0x7f0A0164;
        public static int layout_offline_maps_bottom_sheet = 0x7f0A0165;
        public static int layout_openstreetmap = 0x7f0A0166;
        public static int log_textview = 0x7f0A0172;
        public static int mapViewMapLibre = 0x7f0A0175;
        public static int mapViewOsmdroid = 0x7f0A0176;
        public static int markers_group = 0x7f0A0177;
        public static int markers_label = 0x7f0A0178;
        public static int outlined = 0x7f0A01E8;
        public static int preview_view = 0x7f0A0200;
        public static int progress_kz = 0x7f0A0204;
        public static int recycler_view_tasks = 0x7f0A020A;
        public static int selected_marker_coords_label = 0x7f0A022C;
        public static int status_bar_spacer = 0x7f0A0255;
        public static int task_address = 0x7f0A026D;
        public static int task_coordinates = 0x7f0A026E;
        public static int task_id = 0x7f0A026F;
        public static int task_site_id = 0x7f0A0270;
        public static int task_status = 0x7f0A0271;
        public static int task_work_type = 0x7f0A0272;
        public static int tonal = 0x7f0A0290;
        public static int tv_name = 0x7f0A02A1;
        public static int tv_online_desc_osm = 0x7f0A02A2;
        public static int tv_online_title_osm = 0x7f0A02A3;
        public static int tv_subtitle_kz = 0x7f0A02A4;
        public static int tv_title_kz = 0x7f0A02A5;
        public static int tv_title_offline_maps = 0x7f0A02A6;
        public static int tv_title_online_maps = 0x7f0A02A7;
        public static int zoom_controls = 0x7f0A02D1;
        public static int zoom_in_button = 0x7f0A02D2;
        public static int zoom_out_button = 0x7f0A02D3;
    }

    public static final class plurals {
        private plurals() {}
        public static int group_tasks = 0x7f100002;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0F0000;
        public static int ic_launcher_round = 0x7f0F0002;
    }

    public static final class style {
        private style() {}
        public static int Theme_AppExtensions = 0x7f130272;
        public static int Theme_Telecom_BottomSheet = 0x7f1302CA;
        public static int Widget_Telecom_Button_Filled = 0x7f1304BD;
        public static int Widget_Telecom_Button_Outlined = 0x7f1304BE;
    }

    public static final class string {
        private string() {}
        public static int app_address_label = 0x7f12001E;
        public static int app_coordinates_label = 0x7f12001F;
        public static int app_name = 0x7f120020;
        public static int area_center_label = 0x7f120022;
        public static int area_n = 0x7f120023;
        public static int areas_label = 0x7f120024;
        public static int back_to_list = 0x7f120025;
        public static int btn_2gis = 0x7f12002F;
        public static int btn_open_task = 0x7f120030;
        public static int btn_yandex = 0x7f120031;
        public static int button_default_text = 0x7f120032;
        public static int cd_action = 0x7f120044;
        public static int cd_arrow = 0x7f120045;
        public static int cd_back = 0x7f120046;
        public static int cd_checked = 0x7f120047;
        public static int cd_close = 0x7f120048;
        public static int cd_customer_logo = 0x7f120049;
        public static int cd_flag_kz = 0x7f12004A;
        public static int cd_layers = 0x7f12004B;
        public static int cd_osm_logo = 0x7f12004C;
        public static int cd_zoom_in = 0x7f12004D;
        public static int cd_zoom_out = 0x7f12004E;
        public static int country_kazakhstan = 0x7f120067;
        public static int download_state_canceled = 0x7f12006A;
        public static int download_state_downloaded = 0x7f12006B;
        public static int download_state_downloading = 0x7f12006C;
        public static int download_state_error = 0x7f12006D;
        public static int download_state_not_downloaded = 0x7f12006E;
        public static int download_state_paused = 0x7f12006F;
        public static int error_api_url_not_set = 0x7f120071;
        public static int error_map_not_supported = 0x7f120073;
        public static int face_hint_center = 0x7f1200AE;
        public static int face_hint_good_light = 0x7f1200AF;
        public static int face_hint_look_straight = 0x7f1200B0;
        public static int face_hint_low_light = 0x7f1200B1;
        public static int face_hint_mask_detected = 0x7f1200B2;
        public static int face_hint_too_close = 0x7f1200B3;
        public static int face_hint_too_far = 0x7f1200B4;
        public static int face_id_blink_first = 0x7f1200B5;
        public static int face_id_blink_to_verify = 0x7f1200B6;
        public static int face_id_close = 0x7f1200B7;
        public static int face_id_delete_all = 0x7f1200B8;
        public static int face_id_enroll = 0x7f1200B9;
        public static int face_id_enter_name = 0x7f1200BA;
        public static int face_id_face_not_detected = 0x7f1200BB;
        public static int face_id_home_btn_enroll = 0x7f1200BC;
        public static int face_id_home_btn_manage = 0x7f1200BD;
        public static int face_id_home_btn_verify = 0x7f1200BE;
        public static int face_id_inference_speed = 0x7f1200BF;
        public static int face_id_liveness_confirmed = 0x7f1200C0;
        public static int face_id_manage = 0x7f1200C1;
        public static int face_id_model_loading = 0x7f1200C2;
        public static int face_id_no_faces_registered = 0x7f1200C3;
        public static int face_id_owner = 0x7f1200C4;
        public static int face_id_person_identified = 0x7f1200C5;
        public static int face_id_person_not_identified = 0x7f1200C6;
        public static int face_id_register_button = 0x7f1200C7;
        public static int face_id_register_first = 0x7f1200C8;
        public static int face_id_registered_successfully = 0x7f1200C9;
        public static int face_id_remove_mask = 0x7f1200CA;
        public static int face_id_title = 0x7f1200CB;
        public static int face_id_unknown = 0x7f1200CC;
        public static int face_id_verification_required = 0x7f1200CD;
        public static int face_id_verify = 0x7f1200CE;
        public static int marker_coords_label = 0x7f120103;
        public static int marker_n = 0x7f120104;
        public static int markers_label = 0x7f120105;
        public static int mask_label_mask = 0x7f120106;
        public static int mask_label_no_mask = 0x7f120107;
        public static int not_visited = 0x7f120161;
        public static int offline_maps_title = 0x7f120163;
        public static int offline_subtitle_downloading = 0x7f120164;
        public static int offline_subtitle_format = 0x7f120165;
        public static int online_maps_title = 0x7f120166;
        public static int online_osm_desc = 0x7f120167;
        public static int online_osm_name = 0x7f120168;
        public static int status_accepted = 0x7f120180;
        public static int status_appointed = 0x7f120181;
        public static int status_canceled = 0x7f120183;
        public static int status_completed = 0x7f120184;
        public static int status_inWork = 0x7f120185;
        public static int status_new = 0x7f120186;
        public static int status_review = 0x7f120187;
        public static int task_number = 0x7f120189;
        public static int toast_download_canceled = 0x7f12018B;
        public static int toast_download_complete = 0x7f12018C;
        public static int toast_error_generic = 0x7f12018D;
        public static int toast_file_deleted = 0x7f12018E;
        public static int toast_file_invalid = 0x7f12018F;
        public static int toggle_hide_points = 0x7f120190;
        public static int toggle_show_points = 0x7f120191;
        public static int visited = 0x7f120196;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f150000;
        public static int data_extraction_rules = 0x7f150002;
        public static int network_security_config = 0x7f150005;
    }
}
