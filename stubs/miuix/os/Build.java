// Stand-in for the outside UI framework's miuix.os.Build: the kind of device and build, read from system properties
// (ro.build.characteristics, persist.sys.muiltdisplay_type, ro.product.mod_device).
package miuix.os;

import miuix.core.util.SystemProperties;

public class Build extends android.os.Build {

    private static final String CHARACTERISTICS = SystemProperties.get("ro.build.characteristics", "");
    private static final int MULTI_DISPLAY_TYPE = SystemProperties.getInt("persist.sys.muiltdisplay_type", 0);

    public static final boolean IS_TABLET = CHARACTERISTICS.contains("tablet");
    public static final boolean IS_AUTOMOTIVE = CHARACTERISTICS.contains("automotive");
    /** A fold whose big screen is inside. */
    public static final boolean IS_FOLD_INSIDE = MULTI_DISPLAY_TYPE == 2;
    /** A flip phone (small outer screen). */
    public static final boolean IS_FLIP = MULTI_DISPLAY_TYPE == 3;
    /** A fold whose big screen is outside. */
    public static final boolean IS_FOLD_OUTSIDE = MULTI_DISPLAY_TYPE == 4;
    public static final boolean IS_FOLDABLE = IS_FOLD_INSIDE || IS_FLIP || IS_FOLD_OUTSIDE;
    public static final boolean IS_INTERNATIONAL_BUILD =
            SystemProperties.get("ro.product.mod_device", "").endsWith("_global");
}
