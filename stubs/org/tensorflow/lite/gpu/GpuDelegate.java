package org.tensorflow.lite.gpu;

import org.tensorflow.lite.Delegate;

/**
 * Stand-in for TensorFlow Lite's GpuDelegate (tensorflow-lite-gpu, native Android only); the
 * stand-in CompatibilityList never offers it, as there is no GPU here.
 */
public class GpuDelegate implements Delegate {
    public GpuDelegate(Options options) {}

    public static class Options {}
}
