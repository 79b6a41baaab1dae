// Stand-in for the outside UI framework's miuix.core.util.MiuiBlurUtils: the system's background-blur calls for views.
// Plain Android has no blur of what lies behind a view, so the calls change nothing and report that no blur was
// set; clearing restores nothing.
package miuix.core.util;

import android.view.View;

public class MiuiBlurUtils {

    public static boolean isBackgroundBlurSupported() {
        return false;
    }

    public static boolean setBackgroundBlur(View view, int radius) {
        return false;
    }

    public static boolean setBackgroundOnlyBlur(View view, int radius) {
        return false;
    }

    public static boolean setBackgroundBlurMode(View view, int mode) {
        return false;
    }

    public static boolean setViewBlurMode(View view, int mode) {
        return false;
    }

    public static boolean setBackgroundBlendConfig(View view, int[] colors, int[] modes) {
        return false;
    }

    public static void clearBackgroundBlur(View view) {
        // nothing was set
    }
}
