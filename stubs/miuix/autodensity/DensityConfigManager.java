// Stand-in for the outside UI framework's miuix.autodensity.DensityConfigManager: the singleton that holds whether
// automatic density is on. While on, each activity's resources keep the density the application was started with.
package miuix.autodensity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class DensityConfigManager {

    private static final DensityConfigManager INSTANCE = new DensityConfigManager();

    private boolean mAutoDensityEnable = true;
    private int mDensityDpi;

    public static DensityConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isAutoDensityEnable() {
        return mAutoDensityEnable;
    }

    void init(Application application) {
        mDensityDpi = application.getResources().getDisplayMetrics().densityDpi;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                applyDensity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                applyDensity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void applyDensity(Activity activity) {
        if (!mAutoDensityEnable || mDensityDpi == 0) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (metrics.densityDpi != mDensityDpi) {
            float scale = (float) mDensityDpi / metrics.densityDpi;
            metrics.densityDpi = mDensityDpi;
            metrics.density = mDensityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
            metrics.scaledDensity = metrics.scaledDensity * scale;
        }
    }
}
