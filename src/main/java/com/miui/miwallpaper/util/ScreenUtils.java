/*
 * Static helpers that read the screen through system services. Each has a fallback, so a value is
 * always returned even when a service or display is missing.
 */
package com.miui.miwallpaper.util;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/** The screen the wallpaper fills: its full size and refresh rate. */
public class ScreenUtils {

    /** The full (real) size of the default display; the window metrics when it can't be read. */
    public static Rect getScreenRect(Context context) {
        WindowManager wm = context.getSystemService(WindowManager.class);
        if (wm != null) {
            Rect bounds = wm.getMaximumWindowMetrics().getBounds();
            // Empty bounds fall back to the display metrics. Either way the rect is rebuilt to
            // start at 0,0 with the measured width and height.
            if (!bounds.isEmpty()) {
                return new Rect(0, 0, bounds.width(), bounds.height());
            }
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }

    /** The refresh rate of the default display in whole hertz. */
    public static int getRefreshRate(Context context) {
        DisplayManager dm = context.getSystemService(DisplayManager.class);
        Display display = dm == null ? null : dm.getDisplay(Display.DEFAULT_DISPLAY);
        // With no DisplayManager or no default display the result is 60. Otherwise the float rate
        // is rounded, so 119.88 becomes 120.
        return display == null ? 60 : Math.round(display.getRefreshRate());
    }
}
