package com.security.mobile;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 2131099780;
    public static int main_icon_background = 2131100217;
    private color() {}
  }

  public static final class drawable {
    public static int allsetting_alert = 2131233024;
    public static int ic_launcher_background = 2131231003;
    public static int ic_launcher_foreground = 2131231004;
    public static int splash = 2131231137;
    private drawable() {}
  }

  public static final class id {
    public static int alert_dialog_message = 2131364129;
    public static int alert_dialog_no = 2131364131;
    public static int alert_dialog_title = 2131364128;
    public static int alert_dialog_yes = 2131364130;
    public static final int biv = 2131364099;
    public static int bluetooth_switch = 2131364098;
    public static int encryptdevice_button = 2131364122;
    public static int encryptdevice_massage = 2131364120;
    public static int encryptdevice_massage1 = 2131364121;
    public static int encryptsd_button = 2131364113;
    public static int encryptsd_massage = 2131364111;
    public static int encryptsd_massage1 = 2131364112;
    public static int giv = 2131364103;
    public static int gps_button = 2131364116;
    public static int gps_massage = 2131364114;
    public static int gps_massage1 = 2131364115;
    public static int gps_switch = 2131364102;
    public static int mobiledata_button = 2131364110;
    public static int mobiledata_massage = 2131364108;
    public static int mobiledata_massage1 = 2131364109;
    public static int sceenlock_button = 2131364107;
    public static int sceenlock_massage = 2131364105;
    public static int sceenlock_massage1 = 2131364106;
    public static int sceenlock_switch = 2131364104;
    public static int unknownsource_button = 2131364125;
    public static int unknownsource_massage = 2131364123;
    public static int unknownsource_massage1 = 2131364124;
    public static int usbdebug_massage = 2131364126;
    public static int usbdebug_massage1 = 2131364127;
    public static int vpn_button = 2131364119;
    public static int vpn_massage = 2131364117;
    public static int vpn_massage1 = 2131364118;
    public static int wifi_hotspot_switch = 2131364100;
    public static int wifi_switch = 2131364096;
    public static final int wiv = 2131364097;
    public static final int wivf = 2131364101;
    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131558428;
    public static int all_setting = 2131560704;
    public static int customize_alert_dialog = 2131560705;
    private layout() {}
  }

  public static final class menu {
    public static int main = 2131626240;
    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131689472;
    public static int ic_launcher_foreground = 2131689473;
    public static int ic_launcher_round = 2131689474;
    public static int main_icon = 2131689475;
    public static int main_icon_foreground = 2131689476;
    public static int main_icon_round = 2131689477;
    private mipmap() {}
  }

  public static final class string {
    public static int AllSetting_Activity = 2131888384;
    public static int app_name = 2131886112;
    public static int custom_url_scheme = 2131886184;
    public static int gcm_defaultSenderId = 2131886301;
    public static int google_api_key = 2131886303;
    public static int google_app_id = 2131886304;
    public static int google_crash_reporting_api_key = 2131886305;
    public static int google_storage_bucket = 2131886306;
    public static int package_name = 2131886441;
    public static int project_id = 2131886448;
    public static int title_activity_main = 2131886474;
    private string() {}
  }

  public static final class style {
    public static int AppTheme = 2131951627;
    public static int AppTheme_NoActionBar = 2131951628;
    public static int AppTheme_NoActionBarLaunch = 2131951629;
    public static int Theme_Dialog_Translucent = 2131953920;
    private style() {}
  }

  public static final class xml {
    public static int config = 2132082689;
    public static int file_paths = 2132082692;
    private xml() {}
  }
}
