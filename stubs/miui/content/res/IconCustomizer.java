// Stand-in for the system framework's miui.content.res.IconCustomizer (theme icons are not rebuilt): app icons
// come from the PackageManager as the app ships them, and styling leaves a drawable as it is.
package miui.content.res;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public final class IconCustomizer {
    private IconCustomizer() {
    }

    /** The icon of the activity className of packageName, or of the app when className is null; else original. */
    public static Drawable getCustomizedIcon(Context context, String packageName, String className, Drawable original) {
        PackageManager pm = context.getPackageManager();
        try {
            if (className != null) {
                return pm.getActivityIcon(new ComponentName(packageName, className));
            }
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return original;
        }
    }

    public static Drawable generateIconStyleDrawable(Drawable drawable, boolean forceCompatible) {
        return drawable;
    }
}
