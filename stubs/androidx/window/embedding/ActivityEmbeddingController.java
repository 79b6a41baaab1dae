// Stand-in for androidx.window (1.1+, not served): ActivityEmbeddingController. Without the device's window
// extensions (see SplitController) no activity is ever embedded in a split.
package androidx.window.embedding;

import android.app.Activity;
import android.content.Context;

public final class ActivityEmbeddingController {
    private static final ActivityEmbeddingController INSTANCE = new ActivityEmbeddingController();

    public static ActivityEmbeddingController getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isActivityEmbedded(Activity activity) {
        return false;
    }
}
