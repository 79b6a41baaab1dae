// Stand-in for the outside UI framework's miuix.autodensity.AutoDensityConfig: starts automatic density for an
// application through DensityConfigManager.
package miuix.autodensity;

import android.app.Application;

public class AutoDensityConfig {

    public static void init(Application application) {
        DensityConfigManager.getInstance().init(application);
    }
}
