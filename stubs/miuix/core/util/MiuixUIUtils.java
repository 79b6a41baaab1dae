// Stand-in for the outside UI framework's miuix.core.util.MiuixUIUtils: system bar heights (the platform's
// status_bar_height / navigation_bar_height dimens) and dp to px.
package miuix.core.util;

import android.content.Context;
import android.content.res.Resources;

public class MiuixUIUtils {

    private static int systemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(float density, float dp) {
        return Math.round(dp * density);
    }
}
