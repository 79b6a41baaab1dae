// Stand-in for the outside UI framework's miuix.core.util.EnvStateManager: marks a context's cached window state as
// stale. The stand-ins read window sizes afresh from WindowManager each time, so there is nothing cached to drop.
package miuix.core.util;

import android.content.Context;

public class EnvStateManager {

    public static void markEnvStateDirty(Context context) {
        // WindowUtils keeps no cache.
    }
}
