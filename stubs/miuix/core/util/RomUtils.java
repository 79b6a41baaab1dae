// Stand-in for the outside UI framework's miuix.core.util.RomUtils: the HyperOS version code of the system
// (ro.mi.os.version.code; 0 when the system is no HyperOS).
package miuix.core.util;

public class RomUtils {

    public static int getHyperOsVersion() {
        return SystemProperties.getInt("ro.mi.os.version.code", 0);
    }

    public static boolean isHyperOsRom() {
        return getHyperOsVersion() > 0;
    }
}
