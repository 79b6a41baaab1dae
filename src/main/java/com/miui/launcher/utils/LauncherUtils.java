/*
 * Re-exports the screenshot blur radius from ScreenshotUtils as a launcher constant.
 */
package com.miui.launcher.utils;

import miui.util.ScreenshotUtils;

/**
 * Utilities for Launcher
 */
public class LauncherUtils {
    public static final int DEFAULT_SCREEN_BLUR_RADIUS = ScreenshotUtils.DEFAULT_SCREEN_BLUR_RADIUS;

}
