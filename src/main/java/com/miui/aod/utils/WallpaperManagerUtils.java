/*
 * Forwards to WallpaperManager.getWallpaperInfoForUser, which gives null when that user's
 * wallpaper isn't a live one.
 */
package com.miui.aod.utils;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

/**
 * The live wallpaper of a user.
 */
public final class WallpaperManagerUtils {
    private WallpaperManagerUtils() {
    }

    public static WallpaperInfo getWallpaperInfo(WallpaperManager wallpaperManager, int userId) {
        return wallpaperManager.getWallpaperInfoForUser(userId);
    }
}
