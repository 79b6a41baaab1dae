// Stand-in for the theme engine's com.miui.maml.util.AppIconsHelper: the icon of an app's activity for a user,
// from android's LauncherApps (no theme icons); null when the activity is not found. The cache time is unused.
package com.miui.maml.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

public class AppIconsHelper {
    private AppIconsHelper() {
    }

    public static Drawable getIconDrawable(Context context, String packageName, String className, long cacheTime,
            UserHandle user) {
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        if (launcherApps == null || packageName == null || className == null) {
            return null;
        }
        Intent intent = new Intent().setComponent(new ComponentName(packageName, className));
        LauncherActivityInfo info = launcherApps.resolveActivity(intent, user);
        return info == null ? null : info.getIcon(0);
    }
}
