package com.google.mlkit.vision.face;

/** Stand-in for ML Kit's FaceDetectorOptions (not served here): the settings the code sets. */
public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_ALL = 2;

    final int performanceMode;
    final int classificationMode;
    final boolean trackingEnabled;

    private FaceDetectorOptions(Builder b) {
        performanceMode = b.performanceMode;
        classificationMode = b.classificationMode;
        trackingEnabled = b.trackingEnabled;
    }

    /**
     * Only these three settings exist here, while ML Kit's builder also sets landmark mode,
     * contour mode and minimum face size.
     */
    public static class Builder {
        private int performanceMode = PERFORMANCE_MODE_FAST;
        private int classificationMode = CLASSIFICATION_MODE_NONE;
        private boolean trackingEnabled;

        public Builder setPerformanceMode(int mode) { performanceMode = mode; return this; }
        public Builder setClassificationMode(int mode) { classificationMode = mode; return this; }
        public Builder enableTracking() { trackingEnabled = true; return this; }
        public FaceDetectorOptions build() { return new FaceDetectorOptions(this); }
    }
}
