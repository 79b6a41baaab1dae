/*
 * Null, meaning there is no live wallpaper, gives false; otherwise the wallpaper's own
 * ambient-mode flag decides.
 */
package com.miui.aod.utils;

import android.app.WallpaperInfo;

/**
 * Whether a live wallpaper also draws in the always-on display.
 */
public final class WallpaperInfoUtils {
    private WallpaperInfoUtils() {
    }

    public static boolean supportsAmbientMode(WallpaperInfo info) {
        return info != null && info.supportsAmbientMode();
    }
}
