// Stand-in for the system framework's android.provider.MiuiSettings: boolean and string helpers over the real
// android.provider.Settings tables (booleans stored as 1/0); Secure.isUserExperienceProgramEnable reads the user
// experience programme switch as the platform keeps it (Secure "upload_log_pref", 1 = joined). SettingsCloudData
// stands for settings pushed from a cloud server, which is not rebuilt: no cloud data is present, so the given
// default is returned.
package android.provider;

import android.content.ContentResolver;

public final class MiuiSettings {
    private MiuiSettings() {
    }

    public static final class System {
        private System() {
        }

        public static boolean getBoolean(ContentResolver cr, String name, boolean def) {
            return Settings.System.getInt(cr, name, def ? 1 : 0) != 0;
        }

        public static boolean putBoolean(ContentResolver cr, String name, boolean value) {
            return Settings.System.putInt(cr, name, value ? 1 : 0);
        }

        public static String getString(ContentResolver cr, String name) {
            return Settings.System.getString(cr, name);
        }
    }

    public static final class Secure {
        private Secure() {
        }

        public static boolean isUserExperienceProgramEnable(ContentResolver cr) {
            return Settings.Secure.getInt(cr, "upload_log_pref", 0) != 0;
        }
    }

    public static final class Global {
        private Global() {
        }

        public static boolean getBoolean(ContentResolver cr, String name) {
            return Settings.Global.getInt(cr, name, 0) != 0;
        }
    }

    public static final class SettingsCloudData {
        private SettingsCloudData() {
        }

        public static String getCloudDataString(ContentResolver cr, String moduleName, String key, String defValue) {
            return defValue;
        }
    }
}
