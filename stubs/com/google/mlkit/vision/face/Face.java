package com.google.mlkit.vision.face;

import android.graphics.Rect;

/**
 * Stand-in for ML Kit's Face (com.google.mlkit:face-detection, not served here): what the
 * stand-in FaceDetector found. Probabilities are null unless classification was asked for,
 * the tracking id unless tracking was enabled.
 */
public class Face {
    private final Rect boundingBox;
    private final Integer trackingId;
    private final float eulerX, eulerY, eulerZ;
    private final Float leftEyeOpenProbability, rightEyeOpenProbability;

    Face(Rect boundingBox, Integer trackingId, float eulerX, float eulerY, float eulerZ,
         Float leftEyeOpenProbability, Float rightEyeOpenProbability) {
        this.boundingBox = boundingBox;
        this.trackingId = trackingId;
        this.eulerX = eulerX;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
    }

    public Rect getBoundingBox() { return boundingBox; }
    public Integer getTrackingId() { return trackingId; }
    public float getHeadEulerAngleX() { return eulerX; }
    public float getHeadEulerAngleY() { return eulerY; }
    public float getHeadEulerAngleZ() { return eulerZ; }
    public Float getLeftEyeOpenProbability() { return leftEyeOpenProbability; }
    public Float getRightEyeOpenProbability() { return rightEyeOpenProbability; }
}
