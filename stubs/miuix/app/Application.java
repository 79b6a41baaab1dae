// Stand-in for the outside UI framework's miuix.app.Application (not served by any registry): an
// android.app.Application that hands "sub callbacks" on to the platform's activity lifecycle callbacks.
package miuix.app;

public class Application extends android.app.Application {

    public void registerActivityLifecycleSubCallbacks(ActivityLifecycleCallbacks callbacks) {
        registerActivityLifecycleCallbacks(callbacks);
    }

    public void unregisterActivityLifecycleSubCallbacks(ActivityLifecycleCallbacks callbacks) {
        unregisterActivityLifecycleCallbacks(callbacks);
    }
}
