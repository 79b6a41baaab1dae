// Stand-in for the outside UI framework's miuix.core.util.SystemProperties: reads system properties through the
// platform's (hidden) android.os.SystemProperties, giving the default when a property is unset or unreadable.
package miuix.core.util;

import java.lang.reflect.Method;

public class SystemProperties {

    private static Method sGet;

    private static synchronized String read(String key) {
        try {
            if (sGet == null) {
                sGet = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            }
            return (String) sGet.invoke(null, key);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String def) {
        String value = read(key);
        return value == null || value.isEmpty() ? def : value;
    }

    public static int getInt(String key, int def) {
        try {
            return Integer.decode(get(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long getLong(String key, long def) {
        try {
            return Long.decode(get(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        String value = get(key, "");
        switch (value) {
            case "1": case "y": case "yes": case "on": case "true":
                return true;
            case "0": case "n": case "no": case "off": case "false":
                return false;
            default:
                return def;
        }
    }
}
