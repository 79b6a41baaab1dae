/*
 * Reads device capabilities for blur effects, device identity and the display cutout position.
 * Blur support needs both the system property, read once, and the secure setting
 * background_blur_enable equal to 1. Inside SystemUI the setting is read for the current user
 * through reflection; elsewhere it is read through the plain Settings.Secure call.
 */
package com.miui.clock.tiny.utils;

import android.content.ContentResolver;
import com.miui.clock.utils.DateFormatUtils;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowManager;

import miuix.core.util.SystemProperties;

public class DeviceConfig {
    /**
     * Last setting value read by supportBackgroundBlur; -1 until the first call.
     */
    private static int mBackgroundBlurEnabled = -1;

    /**
     * Read once when the class loads, so later property changes are not seen.
     */
    public static final boolean BACKGROUND_BLUR_SUPPORTED_2 = SystemProperties.getBoolean("persist.sys.background_blur_supported", false);

    public static final int BACKGROUND_BLUR_VERSION = SystemProperties.getInt("persist.sys.background_blur_version", 0);

    public static String DEVICE_O8 = "bixi";
    public static String DEVICE_N8 = "ruyi";

    public static int isBackgroundBlurEnabled(Context context) {
        if (DateFormatUtils.isSystemUI(context)) {
            try {
                // getIntForUser is looked up by reflection. Any failure, including the lookup
                // itself, is logged and falls through to return 0.
                return (int) Settings.Secure.class.getMethod("getIntForUser", ContentResolver.class,
                        String.class, int.class, int.class)
                        .invoke(null, context.getContentResolver(), "background_blur_enable", 0, DateFormatUtils.updateCurrentUserId());
            } catch (Exception e) {
                Log.e("ClockDeviceConfig", "getIntForUser fail", e);
            }
        } else {
            return Settings.Secure.getInt(context.getContentResolver(), "background_blur_enable", 0);
        }
        return 0;
    }

    /**
     * Reads the setting anew on every call; returns true only when the property is set and the
     * setting is exactly 1.
     */
    public static boolean supportBackgroundBlur(Context context) {
        mBackgroundBlurEnabled = isBackgroundBlurEnabled(context);
        if (BACKGROUND_BLUR_SUPPORTED_2 && mBackgroundBlurEnabled == 1) {
            return true;
        }
        return false;
    }

    public static boolean supportBlurMode1000() {
        return BACKGROUND_BLUR_VERSION >= 2;
    }

    public static boolean isN8() {
        return TextUtils.equals(Build.DEVICE, DEVICE_N8);
    }

    /**
     * Returns 2 when the default display's cutout has a non-empty right bounding rect, and 0
     * otherwise, including when there is no cutout.
     */
    public static int getRotationInCutout(Context mContext) {
        int rotation = 0;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayCutout cutout = display.getCutout();
        if (cutout != null) {
            cutout.getBoundingRectLeft();
            Rect bounds = cutout.getBoundingRectRight();
            if (!bounds.isEmpty()) {
                rotation = 2;
            }
        }
        return rotation;
    }

}
