package org.tensorflow.lite;

/** Stand-in for TensorFlow Lite's Delegate (org.tensorflow:tensorflow-lite, not loadable here). */
public interface Delegate {}
