package com.miui.miwallpaper;

import android.graphics.Bitmap;
import android.os.Bundle;
import com.miui.miwallpaper.IMiuiWallpaperManagerCallback;

/**
 * The live wallpaper's service as MiuiWallpaperManager uses it. getWallpaperInfo describes the
 * wallpaper of a which under the keys of MiuiWallpaperManager; applyWallpaper takes the
 * parameters a WallpaperApplierBuilder collected.
 */
interface IMiuiWallpaperManagerService {
    void registerWallpaperChangeListener(IMiuiWallpaperManagerCallback callback, int which);
    void unregisterWallpaperChangeListener(IMiuiWallpaperManagerCallback callback);
    Bundle getWallpaperInfo(int which);
    Bitmap getWallpaperPreview(int which);
    List<Bitmap> getVideoDepthScreenshot();
    List<String> getCanPreviewEffectList();
    boolean applyWallpaper(in Bundle params);
}
