// Stand-in for the outside library miuix.mipalette.MiPalette: the main color of a bitmap (or of an area of it): the
// most common hue bucket among saturated, not too dark or bright pixels, or the default color when none is.
package miuix.mipalette;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

public class MiPalette {

    private static final int HUE_BUCKETS = 36;
    private static final int MAX_SAMPLES = 64;
    private static volatile int sDefaultMainColor = Color.GRAY;

    public static void init() {
        sDefaultMainColor = Color.GRAY;
    }

    public static void setDefaultMainColor(int color) {
        sDefaultMainColor = color;
    }

    public static int getMainColorHSV(Bitmap bitmap) {
        if (bitmap == null) {
            return sDefaultMainColor;
        }
        return getMainColorRect(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
    }

    public static int getMainColorRect(Bitmap bitmap, Rect area) {
        if (bitmap == null || bitmap.isRecycled()) {
            return sDefaultMainColor;
        }
        Rect rect = area == null ? new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()) : new Rect(area);
        if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || rect.isEmpty()) {
            return sDefaultMainColor;
        }
        int stepX = Math.max(1, rect.width() / MAX_SAMPLES);
        int stepY = Math.max(1, rect.height() / MAX_SAMPLES);
        float[][] sums = new float[HUE_BUCKETS][3];
        int[] counts = new int[HUE_BUCKETS];
        float[] hsv = new float[3];
        for (int y = rect.top; y < rect.bottom; y += stepY) {
            for (int x = rect.left; x < rect.right; x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                Color.colorToHSV(pixel, hsv);
                if (hsv[1] < 0.15f || hsv[2] < 0.15f || hsv[2] > 0.97f) {
                    continue;
                }
                int bucket = Math.min(HUE_BUCKETS - 1, (int) (hsv[0] / 360f * HUE_BUCKETS));
                counts[bucket]++;
                sums[bucket][0] += hsv[0];
                sums[bucket][1] += hsv[1];
                sums[bucket][2] += hsv[2];
            }
        }
        int best = -1;
        for (int i = 0; i < HUE_BUCKETS; i++) {
            if (counts[i] > 0 && (best < 0 || counts[i] > counts[best])) {
                best = i;
            }
        }
        if (best < 0) {
            return sDefaultMainColor;
        }
        float n = counts[best];
        return Color.HSVToColor(new float[]{sums[best][0] / n, sums[best][1] / n, sums[best][2] / n});
    }

    /** A color of the system theme palette; this platform has no such palette, so the default given. */
    public static int getPaletteColor(int type, String key, int defaultColor) {
        return defaultColor;
    }
}
