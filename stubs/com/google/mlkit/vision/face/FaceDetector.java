package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ML Kit's FaceDetector (com.google.mlkit:face-detection), which no registry here
 * serves. It finds faces by plain image analysis: skin-coloured regions of face-like shape
 * (connected areas of a sampled grid), eyes as dark spots in the upper half of such a region
 * (their area gives the eye-open probability, their position the head angles), and tracking ids
 * kept while a face's box overlaps its box in the previous image.
 */
public class FaceDetector implements Closeable {
    private final FaceDetectorOptions options;
    private List<Rect> lastBoxes = new ArrayList<>();
    private List<Integer> lastIds = new ArrayList<>();
    private int nextId = 1;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        try {
            return Tasks.forResult(detect(image.getBitmapInternal()));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public void close() {}

    private synchronized List<Face> detect(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int grid = options.performanceMode == FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE ? 240 : 120;
        int step = Math.max(1, Math.max(w, h) / grid);
        int gw = w / step, gh = h / step;
        boolean[] skin = new boolean[gw * gh];
        for (int gy = 0; gy < gh; gy++)
            for (int gx = 0; gx < gw; gx++) skin[gy * gw + gx] = isSkin(px[gy * step * w + gx * step]);

        // connected skin regions, largest first
        List<int[]> regions = new ArrayList<>(); // {count, minX, minY, maxX, maxY}
        boolean[] seen = new boolean[gw * gh];
        int[] queue = new int[gw * gh];
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) continue;
            int head = 0, tail = 0;
            queue[tail++] = start;
            seen[start] = true;
            int[] r = {0, gw, gh, -1, -1};
            while (head < tail) {
                int i = queue[head++], x = i % gw, y = i / gw;
                r[0]++;
                r[1] = Math.min(r[1], x); r[2] = Math.min(r[2], y);
                r[3] = Math.max(r[3], x); r[4] = Math.max(r[4], y);
                int[] next = {x > 0 ? i - 1 : -1, x < gw - 1 ? i + 1 : -1, y > 0 ? i - gw : -1, y < gh - 1 ? i + gw : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n] && !seen[n]) { seen[n] = true; queue[tail++] = n; }
                }
            }
            int bw = r[3] - r[1] + 1, bh = r[4] - r[2] + 1;
            float aspect = bw / (float) bh, fill = r[0] / (float) (bw * bh);
            if (r[0] >= Math.max(16, gw * gh / 100) && aspect >= 0.5f && aspect <= 1.5f && fill >= 0.45f) {
                int at = 0;
                while (at < regions.size() && regions.get(at)[0] >= r[0]) at++;
                regions.add(at, r);
            }
        }

        List<Face> faces = new ArrayList<>();
        List<Rect> boxes = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (int[] r : regions) {
            Rect box = new Rect(r[1] * step, r[2] * step, Math.min(w, (r[3] + 1) * step), Math.min(h, (r[4] + 1) * step));
            // eyes: dark spots between 20% and 50% of the height, one in each half
            int bandTop = box.top + box.height() / 5, bandBottom = box.top + box.height() / 2;
            int inset = box.width() / 10;
            float[] imageLeftEye = darkSpot(px, w, box.left + inset, bandTop, box.centerX(), bandBottom);
            float[] imageRightEye = darkSpot(px, w, box.centerX(), bandTop, box.right - inset, bandBottom);
            float pitch = 0f, yaw = 0f, roll = 0f;
            if (imageLeftEye[0] > 0 && imageRightEye[0] > 0) {
                float dx = imageRightEye[1] - imageLeftEye[1], dy = imageRightEye[2] - imageLeftEye[2];
                roll = (float) Math.toDegrees(Math.atan2(dy, dx));
                yaw = ((imageLeftEye[1] + imageRightEye[1]) / 2f - box.exactCenterX()) / (box.width() / 2f) * 60f;
                float eyeLevel = ((imageLeftEye[2] + imageRightEye[2]) / 2f - box.top) / box.height();
                pitch = (0.4f - eyeLevel) * 90f;
            }
            boolean classify = options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL;
            Integer id = null;
            if (options.trackingEnabled) {
                for (int i = 0; i < lastBoxes.size() && id == null; i++) {
                    if (overlap(lastBoxes.get(i), box) > 0.3f && !ids.contains(lastIds.get(i))) id = lastIds.get(i);
                }
                if (id == null) id = nextId++;
                boxes.add(box);
                ids.add(id);
            }
            // ML Kit's left eye is the subject's left, on the right of an unmirrored image
            faces.add(new Face(box, id, pitch, yaw, roll,
                    classify ? openness(imageRightEye) : null, classify ? openness(imageLeftEye) : null));
        }
        lastBoxes = boxes;
        lastIds = ids;
        return faces;
    }

    private static boolean isSkin(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }

    /** {fraction of dark pixels, their mean x, mean y} in the rectangle. */
    private static float[] darkSpot(int[] px, int w, int left, int top, int right, int bottom) {
        long count = 0, sx = 0, sy = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int c = px[y * w + x];
                if ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000 < 70) {
                    count++; sx += x; sy += y;
                }
            }
        }
        long area = Math.max(1, (long) (right - left) * (bottom - top));
        return count == 0 ? new float[]{0f, 0f, 0f} : new float[]{count / (float) area, sx / (float) count, sy / (float) count};
    }

    /** An open eye shows as a dark spot of at least 2% of its half of the band; none means closed. */
    private static Float openness(float[] eye) {
        return Math.max(0f, Math.min(1f, (eye[0] - 0.005f) / 0.015f));
    }

    private static float overlap(Rect a, Rect b) {
        Rect i = new Rect();
        if (!i.setIntersect(a, b)) return 0f;
        float inter = i.width() * (float) i.height();
        return inter / (a.width() * (float) a.height() + b.width() * (float) b.height() - inter);
    }
}
