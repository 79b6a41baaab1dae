/*
 * Caches the default display metrics and derives dp/px conversions and the display size from them.
 * It also records whether the device counts as low-memory. updateDeviceMemInfo reads total memory
 * on a background thread, saves it in the default MMKV store, and then sets the flag from the
 * stored value. isLowMemDevice returns false until that task has run.
 */
package com.miui.aod.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;

import com.miui.aod.AODApplication;
import com.miui.aod.MemInfoReader;
import com.miui.aod.common.BackgroundThread;
import com.tencent.mmkv.MMKV;

import miuix.core.util.MiuixUIUtils;

/**
 * 缓存设备信息的辅助类，避免频繁读取或者创建
 */
public class DeviceInfo {
    /**
     * Filled on first use from AODApplication.sInstance, so that instance must exist before the
     * first call.
     */
    private static DisplayMetrics mDisplayMetrics;

    /**
     * @return 默认显示屏的显示度量值
     */
    public static DisplayMetrics getDefaultDisplayMetrics() {
        if (mDisplayMetrics == null) {
            mDisplayMetrics = AODApplication.sInstance.getResources().getDisplayMetrics();
        }
        return mDisplayMetrics;
    }

    public static int dp2Px(int dp) {
        // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
        float density = getDefaultDisplayMetrics().density;
        float scale = density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, which is 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int px2Dp(int px) {
        float density = getDefaultDisplayMetrics().density;
        float scale = density;
        return (int) (px / scale + 0.5f);
    }

    public static Point getRealSize() {
        return ScreenResolutionUtils.getInstance().getRealSize();
    }

    public static Point getDisplaySize() {
        Point point = new Point();
        point.x = getDefaultDisplayMetrics().widthPixels;
        point.y = getDefaultDisplayMetrics().heightPixels;
        return point;
    }

    public static int getStatusBarHeight(Context context) {
        return MiuixUIUtils.getStatusBarHeight(context);
    }

    /**
     * Returns -1 when nothing has been stored.
     */
    private static long getTotalMem() {
        return MMKV.defaultMMKV().decodeLong("MemLevel", -1);
    }

    private static boolean sLowMemDevice = false;

    public static boolean isLowMemDevice() {
        return sLowMemDevice;
    }

    public static void updateDeviceMemInfo() {
        BackgroundThread.post(() -> {
            String value = MemInfoReader.getMemTotal();
            try {
                long memLevel = Long.parseLong(value);
                MMKV.defaultMMKV().encode("MemLevel", memLevel);
            } catch (NumberFormatException exception) {
                Log.e("DeviceInfo", "error...", exception);
            }
            // The threshold is 4194304 in MemInfoReader's units. A failed parse keeps any earlier
            // stored value, and -1 gives false.
            sLowMemDevice = getTotalMem() >= 0 && getTotalMem() <= 4 * 1024 * 1024;
        });
    }

}
