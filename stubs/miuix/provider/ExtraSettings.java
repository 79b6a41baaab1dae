// Stand-in for the outside UI framework's miuix.provider.ExtraSettings: typed reads and writes of secure settings
// with defaults, on android.provider.Settings.Secure.
package miuix.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public class ExtraSettings {

    public static final class Secure {

        public static String getString(ContentResolver resolver, String name, String defaultValue) {
            String value = Settings.Secure.getString(resolver, name);
            return value == null ? defaultValue : value;
        }

        public static boolean putString(ContentResolver resolver, String name, String value) {
            return Settings.Secure.putString(resolver, name, value);
        }

        public static int getInt(ContentResolver resolver, String name, int defaultValue) {
            return Settings.Secure.getInt(resolver, name, defaultValue);
        }

        public static boolean putInt(ContentResolver resolver, String name, int value) {
            return Settings.Secure.putInt(resolver, name, value);
        }

        public static float getFloat(ContentResolver resolver, String name, float defaultValue) {
            return Settings.Secure.getFloat(resolver, name, defaultValue);
        }

        public static boolean putFloat(ContentResolver resolver, String name, float value) {
            return Settings.Secure.putFloat(resolver, name, value);
        }
    }
}
