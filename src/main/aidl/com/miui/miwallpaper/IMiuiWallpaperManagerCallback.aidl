package com.miui.miwallpaper;

import android.app.WallpaperColors;

/**
 * Told by the live wallpaper's service about the wallpaper of the which it was registered for.
 * onPartColorComputeComplete hands over the palettes and the deep flags of the wallpaper's parts.
 */
oneway interface IMiuiWallpaperManagerCallback {
    void onWallpaperChanged(in WallpaperColors colors, String type, int which);
    void onWallpaperFirstFrameRendered(int which);
    void onDrawFrameEnd();
    void onPartColorComputeComplete(in Map colorMap, in Map rectMap, int which);
}
