// Stand-in for the phone's face detector (android.media.FaceDetector, native, finds nothing under
// Robolectric): the faces are the connected regions of skin-toned pixels that cover at least a
// hundredth of the picture, largest first; a face's eyes are the dark spots in the upper half of
// its region's oval (or where eyes sit, when it has none), and its confidence the share of the oval
// that the region covers. The camera stand-in finds its faces by the same rule (findSkinRegions).
package host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {

    @RealObject
    private FaceDetector mRealDetector;

    /** A region of skin pixels: its label, its size, its bounds (inclusive) and how much of its oval it covers. */
    static final class SkinRegion {
        int id, size, left, top, right, bottom;
        float confidence;
    }

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] region = new int[pixels.length];
        List<SkinRegion> regions = findSkinRegions(pixels, width, region);
        int found = Math.min(regions.size(), faces.length);
        for (int f = 0; f < found; f++) {
            SkinRegion r = regions.get(f);
            // The dark pixels of the upper half of the region's oval, left and right of the middle.
            float cx = (r.left + r.right + 1) / 2f, cy = (r.top + r.bottom + 1) / 2f;
            float rx = (r.right - r.left + 1) / 2f, ry = (r.bottom - r.top + 1) / 2f;
            float[] eyes = new float[6]; // x, y and count of the left, then the right eye's pixels
            for (int y = r.top; y < cy; y++) {
                for (int x = r.left; x <= r.right; x++) {
                    float dx = (x + 0.5f - cx) / rx, dy = (y + 0.5f - cy) / ry;
                    int i = y * width + x;
                    if (dx * dx + dy * dy <= 1 && region[i] != r.id && isDark(pixels[i])) {
                        int e = x < cx ? 0 : 3;
                        eyes[e] += x;
                        eyes[e + 1] += y;
                        eyes[e + 2]++;
                    }
                }
            }
            // Without two dark spots the eyes sit a fifth of the width either side of the middle,
            // 40% of the height down.
            float eyeLX = cx - rx * 0.4f, eyeRX = cx + rx * 0.4f, eyeLY = r.top + ry * 0.8f, eyeRY = eyeLY;
            if (eyes[2] > 0 && eyes[5] > 0) {
                eyeLX = eyes[0] / eyes[2];
                eyeLY = eyes[1] / eyes[2];
                eyeRX = eyes[3] / eyes[5];
                eyeRY = eyes[4] / eyes[5];
            }

            FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                    ClassParameter.from(FaceDetector.class, mRealDetector));
            ReflectionHelpers.setField(face, "mConfidence", r.confidence);
            ReflectionHelpers.setField(face, "mMidPointX", (eyeLX + eyeRX) / 2);
            ReflectionHelpers.setField(face, "mMidPointY", (eyeLY + eyeRY) / 2);
            ReflectionHelpers.setField(face, "mEyesDist", (float) Math.hypot(eyeRX - eyeLX, eyeRY - eyeLY));
            faces[f] = face;
        }
        return found;
    }

    /**
     * The faces of a picture (pixels in rows of width): each 4-connected region of skin pixels that
     * covers at least a hundredth of it, largest first; region receives each pixel's region id.
     */
    static List<SkinRegion> findSkinRegions(int[] pixels, int width, int[] region) {
        int[] queue = new int[pixels.length];
        List<SkinRegion> regions = new ArrayList<>();
        for (int start = 0, id = 0; start < pixels.length; start++) {
            if (region[start] != 0 || !isSkin(pixels[start])) {
                continue;
            }
            SkinRegion r = new SkinRegion();
            region[start] = r.id = ++id;
            r.left = width;
            r.top = pixels.length;
            int head = 0, tail = 0;
            queue[tail++] = start;
            while (head < tail) {
                int i = queue[head++], x = i % width, y = i / width;
                r.left = Math.min(r.left, x);
                r.right = Math.max(r.right, x);
                r.top = Math.min(r.top, y);
                r.bottom = Math.max(r.bottom, y);
                int[] next = {x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1, i - width, i + width};
                for (int n : next) {
                    if (n >= 0 && n < pixels.length && region[n] == 0 && isSkin(pixels[n])) {
                        region[n] = id;
                        queue[tail++] = n;
                    }
                }
            }
            r.size = tail;
            if (r.size >= pixels.length / 100) {
                regions.add(r);
            }
        }
        Collections.sort(regions, (a, b) -> b.size - a.size);

        // How much of the oval inscribed in each region's box the region covers.
        for (SkinRegion r : regions) {
            float cx = (r.left + r.right + 1) / 2f, cy = (r.top + r.bottom + 1) / 2f;
            float rx = (r.right - r.left + 1) / 2f, ry = (r.bottom - r.top + 1) / 2f;
            int inOval = 0, covered = 0;
            for (int y = r.top; y <= r.bottom; y++) {
                for (int x = r.left; x <= r.right; x++) {
                    float dx = (x + 0.5f - cx) / rx, dy = (y + 0.5f - cy) / ry;
                    if (dx * dx + dy * dy <= 1) {
                        inOval++;
                        covered += region[y * width + x] == r.id ? 1 : 0;
                    }
                }
            }
            r.confidence = (float) covered / inOval;
        }
        return regions;
    }

    private static boolean isSkin(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        return r > 95 && g > 40 && b > 20 && r - g > 15 && r > b && r - Math.min(g, b) > 15;
    }

    private static boolean isDark(int color) {
        return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 80000;
    }
}
