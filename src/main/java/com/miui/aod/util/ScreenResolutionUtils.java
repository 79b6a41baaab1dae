/*
 * Lazily builds one shared object that measures the default display. The window manager is
 * obtained first, then the physical mode size is read, optionally replaced by a "WxH" system
 * property. Whether the device offers several resolutions is read from the feature list.
 * getRealSize returns the current real size in portrait order. It recomputes on every call when
 * resolutions are switchable, and otherwise only after cleanRealSize clears it on fold devices.
 * getScreenRatio divides the real height by that physical height.
 */
package com.miui.aod.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.miui.aod.AODApplication;
import com.miui.aod.Utils;
import com.miui.aod.utils.MiuiSettingsUtils;

import miui.util.FeatureParser;

public final class ScreenResolutionUtils {
    private static final String TAG = "ScreenResolutionUtils";
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile ScreenResolutionUtils mInstance;

    private Point mPhysicalSize;
    public Point mScreenRealSize;
    private WindowManager mWindowManager;
    private boolean mIsSupported;

    private ScreenResolutionUtils() {
        initResolution();
    }

    public synchronized static ScreenResolutionUtils getInstance() {
        if (mInstance == null) {
            synchronized (ScreenResolutionUtils.class) {
                if (mInstance == null) {
                    mInstance = new ScreenResolutionUtils();
                }
            }
        }
        return mInstance;
    }


    /**
     * Order matters: the physical size reads the display through mWindowManager, so the window
     * manager must be set first.
     */
    private void initResolution() {
        initWmIfNeed();
        initPhysicalSize();
        initSupportState();
    }

    private void initSupportState() {
        final int[] resourceArray = FeatureParser.getIntArray("screen_resolution_supported");
        // A list with more than one entry means the resolution can be switched; null, empty or a
        // single entry counts as unsupported.
        mIsSupported = (resourceArray != null && resourceArray.length > 1);
        Log.i(TAG, "support screen resolutions: " + mIsSupported);
    }

    private void initPhysicalSize() {
        if (mPhysicalSize == null) {
            final Display.Mode mode = mWindowManager.getDefaultDisplay().getMode();
            mPhysicalSize = new Point(mode.getPhysicalWidth(), mode.getPhysicalHeight());

            final String defaultResolution = MiuiSettingsUtils.getStringFromSystemProperties(
                    "persist.sys.miui_default_resolution", "");
            if (!TextUtils.isEmpty(defaultResolution)) {
                // For example "1440x3200" gives x=1440 and y=3200. Any other number of parts keeps
                // the mode size, and non-numeric parts make parseInt throw NumberFormatException.
                final String[] split = defaultResolution.split("x");
                if (split.length == 2) {
                    mPhysicalSize.x = Integer.parseInt(split[0]);
                    mPhysicalSize.y = Integer.parseInt(split[1]);
                }
            }
            Log.i(TAG, "getPhysicalSize: " + mPhysicalSize.toString());
        }
    }

    private void initWmIfNeed() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) AODApplication.sInstance.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    public Point getRealSize() {
        // Refresh whenever resolutions are switchable, since the real size can change. Otherwise
        // the first result is cached until cleanRealSize sets it to null.
        if (mIsSupported || mScreenRealSize == null) {
            Point point = new Point();
            mWindowManager.getDefaultDisplay().getRealSize(point);
            mScreenRealSize = new Point();
            // min/max forces portrait order, so a landscape 2400x1080 reading is stored as (1080,
            // 2400).
            mScreenRealSize.x = Math.min(point.x, point.y);
            mScreenRealSize.y = Math.max(point.x, point.y);
            Log.i(TAG, "getRealSize: " + mScreenRealSize.toString());
        }
        return mScreenRealSize;
    }

    public static void cleanRealSize() {
        if (Utils.isFoldDevice()) {
            getInstance().mScreenRealSize = null;
        }
    }

    public float getScreenRatio() {
        // Real height over physical height, for example 2400 / 3200 = 0.75 after a downscaled
        // resolution; the 1.0f forces float division.
        return getRealSize().y * 1.0f / mPhysicalSize.y;
    }

    public Rect getScreenRect(Context context) {
        // Returns an empty Rect when either is missing. The context is only checked and otherwise
        // unused; the bounds come from the current window metrics.
        if (context == null || mWindowManager == null) {
            return new Rect();
        }
        Rect rect = mWindowManager.getCurrentWindowMetrics().getBounds();
        Log.i(TAG, "get bounds = " + rect);
        return rect;
    }
}
