// Stand-in for com.xiaomi.onetrack.OneTrack, an analytics service that is not rebuilt here: tracking an event
// only logs it (tag "OneTrack"); nothing is stored or sent anywhere.
package com.xiaomi.onetrack;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class OneTrack {
    public enum Mode { APP, PLUGIN }

    private static boolean sDebugMode;
    private static boolean sTestMode;
    private static boolean sRestrictGetNetworkInfo;
    private static boolean sUseSystemNetTrafficOnly;

    private final Context mContext;
    private final Configuration mConfiguration;

    private OneTrack(Context context, Configuration configuration) {
        mContext = context;
        mConfiguration = configuration;
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(context, configuration);
    }

    public static void setDebugMode(boolean debugMode) { sDebugMode = debugMode; }
    public static void setTestMode(boolean testMode) { sTestMode = testMode; }
    public static void setRestrictGetNetworkInfo(boolean restrict) { sRestrictGetNetworkInfo = restrict; }
    public static void setUseSystemNetTrafficOnly() { sUseSystemNetTrafficOnly = true; }

    public void track(String eventName, Map<String, Object> params) {
        if (sDebugMode || Log.isLoggable("OneTrack", Log.DEBUG)) {
            Log.d("OneTrack", "track " + eventName + " " + params + " channel=" + mConfiguration.getChannel());
        }
    }
}
