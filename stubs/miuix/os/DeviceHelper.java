// Stand-in for the outside UI framework's miuix.os.DeviceHelper: the device type (1 phone, 2 tablet, 3 fold with
// inner big screen, 4 flip, 5 fold with outer big screen, 11 automotive) and screen classes of the current window.
package miuix.os;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceHelper {

    public static final int TYPE_PHONE = 1;
    public static final int TYPE_TABLET = 2;
    public static final int TYPE_FOLD_INSIDE = 3;
    public static final int TYPE_FLIP = 4;
    public static final int TYPE_FOLD_OUTSIDE = 5;
    public static final int TYPE_AUTOMOTIVE = 11;

    public static int detectType(Context context) {
        if (Build.IS_FOLD_INSIDE) {
            return TYPE_FOLD_INSIDE;
        } else if (Build.IS_FLIP) {
            return TYPE_FLIP;
        } else if (Build.IS_FOLD_OUTSIDE) {
            return TYPE_FOLD_OUTSIDE;
        } else if (Build.IS_TABLET) {
            return TYPE_TABLET;
        } else if (Build.IS_AUTOMOTIVE) {
            return TYPE_AUTOMOTIVE;
        }
        return TYPE_PHONE;
    }

    public static boolean isTablet() {
        return Build.IS_TABLET;
    }

    public static boolean isFoldable() {
        return Build.IS_FOLDABLE;
    }

    /** A window less than 320dp on its shorter side (a flip's outer screen). */
    public static boolean isTinyScreen(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return Math.min(config.screenWidthDp, config.screenHeightDp) < 320;
    }

    /** A window at least 600dp on its shorter side. */
    public static boolean isWideScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
