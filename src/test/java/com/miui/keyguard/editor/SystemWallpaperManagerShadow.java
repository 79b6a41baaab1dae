/*
 * A Robolectric shadow whose getWallpaperInfo returns null, so the editor finds no live wallpaper;
 * all other WallpaperManager methods run their real code.
 */
package com.miui.keyguard.editor;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The system wallpaper manager for the editor's tests: no live wallpaper is set. (Robolectric's own
 * shadow of WallpaperManager names classes of a later Android and can't load on SDK 35.)
 */
@Implements(WallpaperManager.class)
public class SystemWallpaperManagerShadow {

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }
}
