/*
 * Analytics are switched on only when the build is not international and the user experience
 * program setting, read through reflection, is enabled. When both hold, buildOneTrack creates a
 * tracking client that reports under the package name as its channel and uses system network
 * traffic only; otherwise it returns null. init stores that client, and trackEvent forwards events
 * only while both the shared flag and the client are set, so events sent before init are dropped.
 */
package com.miui.aod.analy;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.miui.aod.util.ReflectUtil;
import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;

import java.util.Map;

import miui.os.Build;

public class AnalyticsWrapper {
    private static OneTrack mOneTrack;
    private static boolean mAnalyticEnable;
   public static void init(Context context, boolean isDebugMode) {
        mOneTrack = buildOneTrack(context, isDebugMode, OneTrack.Mode.APP);
    }
    public static OneTrack buildOneTrack(Context context, boolean isDebugMode, OneTrack.Mode mode) {
        // The shared flag is overwritten on every call, including calls that return a client to
        // the caller without storing it. With a null context the setting lookup throws inside its
        // try block and yields false.
        mAnalyticEnable = !Build.IS_INTERNATIONAL_BUILD && isUserExperienceProgramEnabled(context);
        if (mAnalyticEnable && context != null) {
            OneTrack oneTrack = OneTrack.createInstance(context, new Configuration.Builder()
                    .setAppId("YOUR_ONETRACK_APP_ID")
                    .setChannel(context.getPackageName())
                    .setMode(mode)
                    .setExceptionCatcherEnable(true)
                    .build());

            OneTrack.setUseSystemNetTrafficOnly();
            OneTrack.setDebugMode(isDebugMode);
            return oneTrack;
        }
            // A null client leaves trackEvent as a no-op.
            return null;
    }
    public static void trackEvent(String eventName,Map infos) {
        if (mAnalyticEnable && mOneTrack != null) {
            mOneTrack.track(eventName,infos);
        }
    }

    private static boolean isUserExperienceProgramEnabled(Context context) {
        try {
            Class<?> settingSecure = Class.forName("android.provider.MiuiSettings$Secure");
            // A missing class or method, a failed invocation or a null result that cannot be
            // unboxed all land in the catch block and read as disabled.
            return (boolean) ReflectUtil.callStaticObjectMethod(settingSecure, Boolean.class,
                    "isUserExperienceProgramEnable",new Class[]{ContentResolver.class},
                    context.getContentResolver());
        } catch (Exception e) {
            Log.i("AnalyticsWrapper", e.toString());
            return false;
        }
    }
}
