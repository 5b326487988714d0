package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Stand-in for TensorFlow Lite's Interpreter (org.tensorflow:tensorflow-lite), whose runtime loads
 * only Android native libraries. It accepts a model buffer with the TFLite file identifier "TFL3"
 * at byte 4 (the app's placeholder assets). A model with two outputs is taken as the mask
 * classifier: its input is a square RGB image with values in [0, 1], and it scores {mask, no_mask}
 * by plain image analysis, from how much of the lower middle of the face (nose and mouth) is
 * skin-coloured. Any other model runs a fixed random projection: each output is a weighted sum of
 * all float inputs, with weights derived from the model's bytes. The same input gives the same
 * output; inputs far apart give outputs far apart.
 */
public final class Interpreter implements AutoCloseable {
    private final long seed;
    private boolean closed;

    public Interpreter(ByteBuffer model, Options options) {
        ByteBuffer m = model.duplicate();
        m.rewind();
        if (m.remaining() < 8 || m.get(4) != 'T' || m.get(5) != 'F' || m.get(6) != 'L' || m.get(7) != '3') {
            throw new IllegalArgumentException("The model is not a valid Flatbuffer buffer");
        }
        long s = 1125899906842597L;
        while (m.hasRemaining()) s = 31 * s + m.get();
        seed = s;
    }

    /** input: a ByteBuffer of native-order floats; output: float[1][n]. */
    public void run(Object input, Object output) {
        if (closed) throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        ByteBuffer in = ((ByteBuffer) input).duplicate();
        in.rewind();
        FloatBuffer values = in.order(ByteOrder.nativeOrder()).asFloatBuffer();
        float[] out = ((float[][]) output)[0];
        if (out.length == 2) {
            float skin = lowerFaceSkin(values);
            out[0] = 1f - skin;
            out[1] = skin;
            return;
        }
        double[] sums = new double[out.length];
        int n = values.remaining();
        for (int i = 0; i < n; i++) {
            float v = values.get(i);
            if (v == 0f) continue;
            long base = seed + 0x9E3779B97F4A7C15L * (i + 1);
            for (int j = 0; j < out.length; j++) {
                sums[j] += v * weight(base + 0xBF58476D1CE4E5B9L * (j + 1));
            }
        }
        double scale = 1.0 / Math.sqrt(Math.max(1, n));
        for (int j = 0; j < out.length; j++) out[j] = (float) (sums[j] * scale);
    }

    /** The share of skin-coloured pixels in the rows from 50% to 85% and columns from 30% to 70% of the image. */
    private static float lowerFaceSkin(FloatBuffer rgb) {
        int side = (int) Math.round(Math.sqrt(rgb.remaining() / 3.0));
        int skin = 0, all = 0;
        for (int y = side / 2; y < side * 85 / 100; y++) {
            for (int x = side * 30 / 100; x < side * 70 / 100; x++) {
                int i = (y * side + x) * 3;
                float r = rgb.get(i) * 255f, g = rgb.get(i + 1) * 255f, b = rgb.get(i + 2) * 255f;
                float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
                if (r > 95 && g > 40 && b > 20 && max - min > 15 && r - g > 15 && r > b) skin++;
                all++;
            }
        }
        return all == 0 ? 0f : skin / (float) all;
    }

    /** A weight in [-1, 1) from a hash of its position. */
    private static double weight(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z = z ^ (z >>> 31);
        return (z >>> 11) * 0x1.0p-52 - 1.0;
    }

    @Override
    public void close() {
        closed = true;
    }

    public static class Options {
        public Options setNumThreads(int numThreads) { return this; }
        public Options setUseXNNPACK(boolean useXNNPACK) { return this; }
        public Options addDelegate(Delegate delegate) { return this; }
    }
}
