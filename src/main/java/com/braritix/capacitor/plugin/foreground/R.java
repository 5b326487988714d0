package com.braritix.capacitor.plugin.foreground;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_stat_name = 2131231019;
    private drawable() {}
  }
}
