// Stand-in for the system library com.miui.getalpha.GetAlpha: the mean opacity of a bitmap's pixels, 0 to 1.
package com.miui.getalpha;

import android.graphics.Bitmap;

public final class GetAlpha {
    private GetAlpha() {
    }

    public static float GetAlphaFromBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            return 0f;
        }
        if (!bitmap.hasAlpha()) {
            return 1f;
        }
        int[] row = new int[width];
        long sum = 0;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int pixel : row) {
                sum += pixel >>> 24;
            }
        }
        return sum / (255f * width * height);
    }
}
