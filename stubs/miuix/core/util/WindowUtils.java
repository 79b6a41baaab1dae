// Stand-in for the outside UI framework's miuix.core.util.WindowUtils: window and screen sizes from the platform's
// WindowManager.
package miuix.core.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

public class WindowUtils {

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static Display getDisplay(Context context) {
        Display display = null;
        try {
            display = context.getDisplay();
        } catch (UnsupportedOperationException ignored) {
            // not a visual context
        }
        return display != null ? display : getWindowManager(context).getDefaultDisplay();
    }

    /** The size of the current window of the context. */
    public static Point getWindowSize(Context context) {
        Rect bounds = getWindowManager(context).getCurrentWindowMetrics().getBounds();
        return new Point(bounds.width(), bounds.height());
    }

    /** The largest size a window can have on the context's display. */
    public static Point getScreenSize(Context context) {
        Rect bounds = getWindowManager(context).getMaximumWindowMetrics().getBounds();
        return new Point(bounds.width(), bounds.height());
    }
}
