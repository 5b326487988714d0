package org.tensorflow.lite.gpu;

/** Stand-in for TensorFlow Lite's CompatibilityList: this machine has no GPU delegate. */
public class CompatibilityList {
    public boolean isDelegateSupportedOnThisDevice() {
        return false;
    }

    public GpuDelegate.Options getBestOptionsForThisDevice() {
        return new GpuDelegate.Options();
    }
}
