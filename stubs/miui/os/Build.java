// Stand-in for the system framework's miui.os.Build: android.os.Build plus the device flags the app reads. Each
// flag comes from a real android property or build field where one exists; the rest are false.
package miui.os;

import android.os.SystemProperties;

public class Build extends android.os.Build {
    public static final String DEVICE = android.os.Build.DEVICE;
    public static final String BRAND = android.os.Build.BRAND;
    public static final boolean IS_DEBUGGABLE = android.os.Build.IS_DEBUGGABLE;
    public static final boolean IS_TABLET = characteristic("tablet");
    public static final boolean IS_AUTOMOTIVE = characteristic("automotive");
    /** A build whose locale region is set and is not CN counts as international. */
    public static final boolean IS_INTERNATIONAL_BUILD = isInternational();
    /** Engineering and userdebug builds count as development versions. */
    public static final boolean IS_DEVELOPMENT_VERSION = !"user".equals(android.os.Build.TYPE);
    public static final boolean IS_FLIP = false;
    public static final boolean IS_FOLD_INSIDE = false;
    public static final boolean IS_FOLD_OUTSIDE = false;

    private static boolean characteristic(String name) {
        String value = SystemProperties.get("ro.build.characteristics", "");
        for (String s : value.split(",")) {
            if (name.equals(s.trim())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInternational() {
        String region = getRegion();
        return !region.isEmpty() && !"CN".equalsIgnoreCase(region);
    }

    /** The device's region code, from the locale region property; empty when it is not set. */
    public static String getRegion() {
        return SystemProperties.get("ro.product.locale.region", "");
    }
}
