// Stand-in for the outside UI framework's miuix.device.DeviceUtils: device kind and performance levels (0 low,
// 1 middle, 2 high) from the CPU cores and the memory of this machine.
package miuix.device;

import android.content.Context;
import android.content.res.Configuration;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import miuix.core.util.SystemProperties;
import miuix.os.Build;

public class DeviceUtils {

    public static final int DEV_STANDARD_VERSION = 1;
    public static final int TYPE_CPU = 1;
    public static final int TYPE_GPU = 2;
    public static final int TYPE_RAM = 3;
    public static final int LOW = 0;
    public static final int MIDDLE = 1;
    public static final int HIGH = 2;

    public static boolean isFoldDevice() {
        return Build.IS_FOLDABLE;
    }

    public static boolean isTablet(Context context) {
        return Build.IS_TABLET || (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getProductDevice() {
        return SystemProperties.get("ro.product.device", android.os.Build.DEVICE);
    }

    /** The level of the CPU (by cores) or of the GPU and RAM (by memory). */
    public static int getDeviceLevel(int version, int type) {
        if (type == TYPE_CPU) {
            int cores = Runtime.getRuntime().availableProcessors();
            return cores >= 8 ? HIGH : cores >= 4 ? MIDDLE : LOW;
        }
        long memoryKb = totalMemoryKb();
        if (memoryKb <= 0) {
            return MIDDLE;
        }
        long gb = memoryKb / (1024 * 1024);
        return gb >= 8 ? HIGH : gb >= 4 ? MIDDLE : LOW;
    }

    public static boolean isMiuiMiddle() {
        return SystemProperties.getBoolean("ro.config.miui_middle", false);
    }

    public static boolean isMiuiLiteRom() {
        return SystemProperties.getBoolean("ro.config.low_ram", false);
    }

    private static long totalMemoryKb() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("\\D+", ""));
                }
            }
        } catch (IOException | NumberFormatException ignored) {
            // unknown
        }
        return -1;
    }
}
