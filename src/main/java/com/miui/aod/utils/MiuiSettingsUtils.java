/*
 * Reads and writes Settings.Secure and Settings.System values for the current user, through nested
 * classes that mirror the platform ones. It also reads Secure for an explicit user and reads
 * SystemProperties with defaults. UserHandleUtils.USER_CURRENT is read on every call, so after its
 * refresh() the next read or write goes to the new user.
 */
package com.miui.aod.utils;

import android.content.ContentResolver;
import android.os.SystemProperties;
import android.provider.Settings;

/**
 * Reads and writes the settings of the user the display works for (UserHandleUtils.USER_CURRENT),
 * and system properties.
 */
public final class MiuiSettingsUtils {
    private MiuiSettingsUtils() {
    }

    public static final class Secure {
        private Secure() {
        }

        /**
         * def is returned when the setting is missing or isn't an integer.
         */
        public static int getInt(ContentResolver cr, String name, int def) {
            return Settings.Secure.getIntForUser(cr, name, def, UserHandleUtils.USER_CURRENT);
        }

        public static boolean putInt(ContentResolver cr, String name, int value) {
            return Settings.Secure.putIntForUser(cr, name, value, UserHandleUtils.USER_CURRENT);
        }

        public static String getString(ContentResolver cr, String name) {
            return Settings.Secure.getStringForUser(cr, name, UserHandleUtils.USER_CURRENT);
        }

        public static boolean putString(ContentResolver cr, String name, String value) {
            return Settings.Secure.putStringForUser(cr, name, value, UserHandleUtils.USER_CURRENT);
        }
    }

    /**
     * Inside this file, the name System means this nested class; java.lang.System needs its full
     * name here.
     */
    public static final class System {
        private System() {
        }

        public static int getInt(ContentResolver cr, String name, int def) {
            return Settings.System.getIntForUser(cr, name, def, UserHandleUtils.USER_CURRENT);
        }

        public static boolean putInt(ContentResolver cr, String name, int value) {
            return Settings.System.putIntForUser(cr, name, value, UserHandleUtils.USER_CURRENT);
        }

        public static String getString(ContentResolver cr, String name) {
            return Settings.System.getStringForUser(cr, name, UserHandleUtils.USER_CURRENT);
        }

        public static boolean putString(ContentResolver cr, String name, String value) {
            return Settings.System.putStringForUser(cr, name, value, UserHandleUtils.USER_CURRENT);
        }
    }

    /**
     * Unlike Secure.getInt, this takes the user from the caller, for example a user other than the
     * foreground one.
     */
    public static int getIntFromSecure(ContentResolver cr, String name, int def, int userId) {
        return Settings.Secure.getIntForUser(cr, name, def, userId);
    }

    public static String getStringFromSystemProperties(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getIntFromSystemProperties(String key, int def) {
        // def is returned when the key is unset or its value isn't a number.
        return SystemProperties.getInt(key, def);
    }

    public static boolean getBooleanFromSystemProperties(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
