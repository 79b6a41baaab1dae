// Stand-in for the outside UI framework's miuix.internal.util.ViewUtils: view layout helpers.
package miuix.internal.util;

import android.view.View;

public class ViewUtils {

    public static boolean isLayoutRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
