// Stand-in for the outside UI framework's miuix.appcompat.app.LayoutUiModeHelper: picks the layout mode of an
// activity from its window size (large from a 600dp smallest width on).
package miuix.appcompat.app;

import android.app.Activity;
import android.content.res.Configuration;

public class LayoutUiModeHelper {

    public static final int UI_MODE_TYPE_DEFAULT = 0;
    public static final int UI_MODE_TYPE_LARGE = 1;

    /** The layout mode for the activity's current window: large from 600dp wide on. */
    public static int autoSetLayoutUiMode(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600 ? UI_MODE_TYPE_LARGE : UI_MODE_TYPE_DEFAULT;
    }
}
