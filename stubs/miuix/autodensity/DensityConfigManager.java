// Stand-in for the outside UI framework's miuix.autodensity.DensityConfigManager: the singleton that holds whether
// automatic density is on and for which application it was started. The framework's own density scaling is not
// rebuilt: activities keep the platform's density.
package miuix.autodensity;

import android.app.Application;

public class DensityConfigManager {

    private static final DensityConfigManager INSTANCE = new DensityConfigManager();

    private boolean mAutoDensityEnable = true;
    private Application mApplication;

    public static DensityConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isAutoDensityEnable() {
        return mAutoDensityEnable && mApplication != null;
    }

    void init(Application application) {
        mApplication = application;
    }
}
