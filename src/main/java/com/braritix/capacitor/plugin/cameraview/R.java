package com.braritix.capacitor.plugin.cameraview;

public final class R {
  private R() {}
}
