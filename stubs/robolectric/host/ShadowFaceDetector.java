// Stand-in for the phone's face detector (android.media.FaceDetector, native, finds nothing under
// Robolectric): the face is the largest connected region of skin-toned pixels, its eyes the dark
// spots in the upper half of the region's oval (or where eyes sit, when it has none), and the
// confidence the share of the oval that the region covers.
package host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {

    @RealObject
    private FaceDetector mRealDetector;

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Labels each 4-connected region of skin pixels and keeps the largest one's bounds.
        int[] region = new int[pixels.length];
        int[] queue = new int[pixels.length];
        int best = 0, bestSize = 0, left = 0, top = 0, right = 0, bottom = 0;
        for (int start = 0, id = 0; start < pixels.length; start++) {
            if (region[start] != 0 || !isSkin(pixels[start])) {
                continue;
            }
            region[start] = ++id;
            int head = 0, tail = 0, l = width, t = height, r = 0, b = 0;
            queue[tail++] = start;
            while (head < tail) {
                int i = queue[head++], x = i % width, y = i / width;
                l = Math.min(l, x);
                r = Math.max(r, x);
                t = Math.min(t, y);
                b = Math.max(b, y);
                int[] next = {x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1, i - width, i + width};
                for (int n : next) {
                    if (n >= 0 && n < pixels.length && region[n] == 0 && isSkin(pixels[n])) {
                        region[n] = id;
                        queue[tail++] = n;
                    }
                }
            }
            if (tail > bestSize) {
                best = id;
                bestSize = tail;
                left = l;
                top = t;
                right = r;
                bottom = b;
            }
        }
        if (bestSize < pixels.length / 100) {
            return 0;
        }

        // The oval inscribed in the region's box: how much of it the region covers, and the dark
        // pixels of its upper half, left and right of the middle.
        float cx = (left + right + 1) / 2f, cy = (top + bottom + 1) / 2f;
        float rx = (right - left + 1) / 2f, ry = (bottom - top + 1) / 2f;
        int inOval = 0, covered = 0;
        float[] eyes = new float[6]; // x, y and count of the left, then the right eye's pixels
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                float dx = (x + 0.5f - cx) / rx, dy = (y + 0.5f - cy) / ry;
                if (dx * dx + dy * dy > 1) {
                    continue;
                }
                inOval++;
                int i = y * width + x;
                if (region[i] == best) {
                    covered++;
                } else if (y < cy && isDark(pixels[i])) {
                    int e = x < cx ? 0 : 3;
                    eyes[e] += x;
                    eyes[e + 1] += y;
                    eyes[e + 2]++;
                }
            }
        }
        // Without two dark spots the eyes sit a fifth of the width either side of the middle,
        // 40% of the height down.
        float eyeLX = cx - rx * 0.4f, eyeRX = cx + rx * 0.4f, eyeLY = top + ry * 0.8f, eyeRY = eyeLY;
        if (eyes[2] > 0 && eyes[5] > 0) {
            eyeLX = eyes[0] / eyes[2];
            eyeLY = eyes[1] / eyes[2];
            eyeRX = eyes[3] / eyes[5];
            eyeRY = eyes[4] / eyes[5];
        }

        FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                ClassParameter.from(FaceDetector.class, mRealDetector));
        ReflectionHelpers.setField(face, "mConfidence", (float) covered / inOval);
        ReflectionHelpers.setField(face, "mMidPointX", (eyeLX + eyeRX) / 2);
        ReflectionHelpers.setField(face, "mMidPointY", (eyeLY + eyeRY) / 2);
        ReflectionHelpers.setField(face, "mEyesDist", (float) Math.hypot(eyeRX - eyeLX, eyeRY - eyeLY));
        faces[0] = face;
        return 1;
    }

    private static boolean isSkin(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        return r > 95 && g > 40 && b > 20 && r - g > 15 && r > b && r - Math.min(g, b) > 15;
    }

    private static boolean isDark(int color) {
        return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 80000;
    }
}
