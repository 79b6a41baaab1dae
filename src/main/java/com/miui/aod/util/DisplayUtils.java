/*
 * Queries the context's display for its state and for which side holds a cutout. It also reports
 * whether any display returns type 5 from a reflective getType call.
 */
package com.miui.aod.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.DisplayCutout;

import com.miui.aod.widget.Direction;

public final class DisplayUtils {

    public static int getDisplayState(Context context) {
        // Returns -1 when the context or its display is null.
        return context !=null && context.getDisplay() != null ? context.getDisplay().getState() : -1;
    }

    /**
     * Left is checked before right, so a cutout on both sides reports left. Cutouts only at the
     * top or bottom report none.
     */
    public static Direction getCutoutPosition(Context context) {
        if (context != null && context.getDisplay() != null) {
            DisplayCutout cutout = context.getDisplay().getCutout();
            if (cutout == null) {
                return Direction.CAMERA_CUTOUT_ON_NONE;
            }
            if (!cutout.getBoundingRectLeft().isEmpty()) {
                return Direction.CAMERA_CUTOUT_ON_THE_LEFT;
            }
            if (!cutout.getBoundingRectRight().isEmpty()) {
                return Direction.CAMERA_CUTOUT_ON_THE_RIGHT;
            }
        }
        return Direction.CAMERA_CUTOUT_ON_NONE;
    }

    public static boolean hasVirtualDisplay(Context context) {
        for (Display display : context.getSystemService(DisplayManager.class).getDisplays()) {
            try {
                // A failure on one display is printed, and the loop moves on to the next display.
                if ((int)display.getClass().getMethod("getType").invoke(display) == 5) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
