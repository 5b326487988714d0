package com.security.mobile;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 2131099780;
    public static int main_icon_background = 2131100217;
    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 2131231003;
    public static int ic_launcher_foreground = 2131231004;
    public static int splash = 2131231137;
    private drawable() {}
  }

  public static final class layout {
    public static int activity_main = 2131558428;
    private layout() {}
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
    private style() {}
  }

  public static final class xml {
    public static int config = 2132082689;
    public static int file_paths = 2132082692;
    private xml() {}
  }
}
