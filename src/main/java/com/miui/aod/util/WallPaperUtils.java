/*
 * Reads the current live wallpaper's service metadata for the AOD screen. The WallpaperManager is
 * fetched lazily from the application on first use and reused. One method calls the content
 * provider named in the "condition_provider" metadata for a preview bitmap. Another builds an icon
 * from a preview resource chosen by night mode. A third caches whether ambient mode is usable,
 * which requires both ambient support and a package name starting with the miwallpaper package.
 * isWallpaperSupportsAmbientMode returns false until updateWallpaperSupportsAmbientModeState has
 * run, and reflects only its latest result.
 */
package com.miui.aod.util;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.aod.AODApplication;
import com.miui.aod.Utils;
import com.miui.aod.utils.UserHandleUtils;
import com.miui.aod.utils.WallpaperInfoUtils;
import com.miui.aod.utils.WallpaperManagerUtils;

public final class WallPaperUtils {

    private static final String TAG = "WallPaperUtils";
    private static final String KEY_CONDITION_PROVIDER = "condition_provider";
    private static final String METHOD_GET_PREVIEW = "getPreview";
    private static final String PREVIEW_KEY = "preview";
    private static final String MIUI_MIWALLPAPER_PKG = "com.miui.miwallpaper";
    /**
     * Volatile statics are shared across threads. Lazy creation is unsynchronized, so two threads
     * may each fetch the manager once.
     */
    private static volatile WallpaperManager mWallpaperManager;
    private static volatile boolean mWallpaperSupportsAmbientMode;

    /**
     * Returns null when the manager, wallpaper info, service info, metadata or provider URI is
     * missing, when the call fails, or when no bundle comes back.
     */
    public static Bitmap getBlankSuperWallpaperThumbnail() {
        if (mWallpaperManager == null) {
            mWallpaperManager = (WallpaperManager) AODApplication.sInstance.getSystemService(
                    Context.WALLPAPER_SERVICE);
        }
        if (mWallpaperManager == null) {
            Log.i(TAG, "mWallpaperManager == null");
            return null;
        }
        WallpaperInfo wallpaperInfo = mWallpaperManager.getWallpaperInfo();
        if (wallpaperInfo == null
                || wallpaperInfo.getServiceInfo() == null
                || wallpaperInfo.getServiceInfo().metaData == null) {
            return null;
        }
        String cp = wallpaperInfo.getServiceInfo().metaData.getString(KEY_CONDITION_PROVIDER);
        if (TextUtils.isEmpty(cp)) {
            return null;
        }
        try {
            ContentResolver cr = AODApplication.sInstance.getContentResolver();
            Bundle inBundle = new Bundle();
            // The provider receives previewType "0" as a string, and the result is read from the
            // "preview" key.
            inBundle.putString("previewType", "0");
            Bundle outBundle = cr.call(Uri.parse(cp), METHOD_GET_PREVIEW, null, inBundle);
            if (outBundle != null) {
                return outBundle.getParcelable(PREVIEW_KEY);
            }
        } catch (Exception ex) {
            Log.e(TAG, "getBlankSuperWallpaperThumbnail fail : " + ex);
        }
        return null;
    }

    public static void updateWallpaperSupportsAmbientModeState() {
        if (mWallpaperManager == null) {
            mWallpaperManager = (WallpaperManager) AODApplication.sInstance.getSystemService(
                    Context.WALLPAPER_SERVICE);
        }
        // Both flags start false, so any missing piece leaves ambient mode reported as
        // unsupported.
        boolean supportsAmbientMode = false;
        boolean wallpaperSupportsAmbientMode = false;
        if (mWallpaperManager == null) {
            Log.e(TAG, "updateWallpaperSupportsAmbientModeState: mWallpaperManager = null");
        } else {
            final WallpaperInfo wallpaperInfo = WallpaperManagerUtils.getWallpaperInfo(
                    mWallpaperManager, UserHandleUtils.USER_CURRENT);
            if (wallpaperInfo != null) {
                supportsAmbientMode = WallpaperInfoUtils.supportsAmbientMode(wallpaperInfo);
                Log.i(TAG,
                        "updateWallpaperSupportsAmbientModeState: supportsAmbientMode "
                                +
                                supportsAmbientMode);
                if (supportsAmbientMode && wallpaperInfo.getServiceInfo() != null
                        && wallpaperInfo.getServiceInfo().applicationInfo != null
                        && wallpaperInfo.getServiceInfo().applicationInfo.packageName != null) {
                    final String packageName = wallpaperInfo.getServiceInfo().applicationInfo.packageName;
                    Log.i(TAG,
                            "updateWallpaperSupportsAmbientModeState: wallpaperInfo "
                                    + packageName);
                    // This is a prefix match, so "com.miui.miwallpaper" and any package name
                    // beginning with that text qualify.
                    wallpaperSupportsAmbientMode = packageName.startsWith(MIUI_MIWALLPAPER_PKG);
                }
            } else {
                Log.i(TAG, "updateWallpaperSupportsAmbientModeState: wallpaperInfo == null");
            }
        }
        // Written once at the end so readers see either the old value or the final one, never a
        // partial result.
        mWallpaperSupportsAmbientMode = supportsAmbientMode && wallpaperSupportsAmbientMode;
    }

    public static boolean isWallpaperSupportsAmbientMode() {
        return mWallpaperSupportsAmbientMode;
    }

    public static Icon getWallpaperPreview() {
        if (mWallpaperManager == null) {
            mWallpaperManager = (WallpaperManager) AODApplication.sInstance.getSystemService(
                    Context.WALLPAPER_SERVICE);
        }
        if (mWallpaperManager == null) {
            Log.i(TAG, "mWallpaperManager == null");
            return null;
        }
        WallpaperInfo wallpaperInfo = mWallpaperManager.getWallpaperInfo();
        if (wallpaperInfo == null
                || wallpaperInfo.getServiceInfo() == null
                || wallpaperInfo.getServiceInfo().metaData == null) {
            return null;
        }
        // The resource id is read from the metadata by key. A missing key yields 0 from
        // Bundle.getInt, which is passed to the Icon unchanged.
        return Icon.createWithResource(
                wallpaperInfo.getServiceInfo().packageName,
                wallpaperInfo.getServiceInfo().metaData.getInt(
                        Utils.isNightMode(AODApplication.sInstance)
                                ? "aod_small_preview_dark"
                                : "aod_small_preview"));
    }
}
