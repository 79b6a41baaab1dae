/*
 * Stand-in for the AI services' segmentation models (used by the stand-ins AiCrCoreService and
 * TaiyiAiService): the subject is every pixel whose colour differs clearly from the mean colour of
 * the image's border, which is taken for background.
 */
package com.xiaomi.aicr.access;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class SubjectSegmenter {

    public static final String VERSION = "standin-1";
    /** Colour distance (sum of channel differences) from the background that marks the subject. */
    private static final int THRESHOLD = 96;

    /** The cut-out subject (background transparent), its mask and its bounds {x, y, w, h}. */
    public static final class Subject {
        public final Bitmap bitmap;
        public final Bitmap mask;
        public final float[] rect;

        Subject(Bitmap bitmap, Bitmap mask, float[] rect) {
            this.bitmap = bitmap;
            this.mask = mask;
            this.rect = rect;
        }
    }

    private SubjectSegmenter() {
    }

    /** The subject of source, or null when it has none (or no pixels). */
    public static Subject cut(Bitmap source) {
        if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        long r = 0, g = 0, b = 0, n = 0;
        for (int x = 0; x < w; x++) {
            for (int y : new int[]{0, h - 1}) {
                int p = pixels[y * w + x];
                r += Color.red(p); g += Color.green(p); b += Color.blue(p); n++;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x : new int[]{0, w - 1}) {
                int p = pixels[y * w + x];
                r += Color.red(p); g += Color.green(p); b += Color.blue(p); n++;
            }
        }
        int br = (int) (r / n), bg = (int) (g / n), bb = (int) (b / n);
        int[] cut = new int[w * h];
        int[] mask = new int[w * h];
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                int d = Math.abs(Color.red(p) - br) + Math.abs(Color.green(p) - bg) + Math.abs(Color.blue(p) - bb);
                if (d > THRESHOLD) {
                    cut[y * w + x] = p;
                    mask[y * w + x] = Color.WHITE;
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                } else {
                    mask[y * w + x] = Color.BLACK;
                }
            }
        }
        if (right < 0) {
            return null;
        }
        Bitmap cutBitmap = Bitmap.createBitmap(cut, w, h, Bitmap.Config.ARGB_8888);
        Bitmap maskBitmap = Bitmap.createBitmap(mask, w, h, Bitmap.Config.ARGB_8888);
        return new Subject(cutBitmap, maskBitmap, new float[]{left, top, right - left + 1, bottom - top + 1});
    }
}
