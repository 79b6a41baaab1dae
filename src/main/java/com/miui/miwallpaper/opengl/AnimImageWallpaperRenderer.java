/*
 * Holds the frame-refresh callback and the easing curve that the animated wallpaper renderers use.
 */
package com.miui.miwallpaper.opengl;

import android.view.animation.Interpolator;

/** Shared pieces of the animated wallpaper renderers. */
public class AnimImageWallpaperRenderer {

    /** Asks the renderer for a new frame; updateTexture also reloads the texture. */
    public interface CallBack {
        void onRefresh(boolean updateTexture);
    }

    /** Cubic ease-out: 1 - (1 - t)^3. */
    public static class CubicEaseOutInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // Example: input 0.5 gives t 0.5 and 1 - 0.125 = 0.875, so the curve moves fast at
            // first and flattens towards 1.
            float t = 1.0f - input;
            return 1.0f - t * t * t;
        }
    }
}
