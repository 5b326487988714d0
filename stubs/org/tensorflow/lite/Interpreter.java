package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Stand-in for TensorFlow Lite's Interpreter (org.tensorflow:tensorflow-lite), whose runtime loads
 * only Android native libraries. It accepts a model buffer with the TFLite file identifier "TFL3"
 * at byte 4 (the app's placeholder assets) and runs a fixed random projection: each output is a
 * weighted sum of all float inputs, with weights derived from the model's bytes. The same input
 * gives the same output; inputs far apart give outputs far apart.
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
