/*
 * Supplies the clocks' weather and health data and checks whether the apps that provide them are
 * installed, both install checks sharing one PackageManager lookup.
 */
package com.miui.clock.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.miui.clock.module.HealthBean;
import com.miui.clock.module.WeatherBean;

import java.lang.ref.WeakReference;

/**
 * Weather and health figures for the clocks. They come from the weather and health apps of the
 * device, which this build does not have: stand-in that reports no weather and keeps the health
 * figures it is given (so the clocks show their no-data texts).
 */
public class DataUtils {
    /** The current weather; null when no weather app answers. */
    public static WeatherBean getWeatherBean(WeakReference<Context> context, String mode) {
        // Callers must handle a null result and fall back to their no-weather display.
        return null;
    }

    /** The health figures of one type added to bean; bean (or an empty one) when no health app answers. */
    public static HealthBean getHealthBean(WeakReference<Context> context, int type, HealthBean bean) {
        // Callers can use the result without a null check: a null bean becomes a new empty
        // HealthBean, and any other bean comes back as the same object.
        return bean != null ? bean : new HealthBean();
    }

    /** Whether the health app (the source of the health figures) is installed. */
    public static boolean isHealthAppInstalled(Context context) {
        return isInstalled(context, "com.mi.health");
    }

    /** Whether the weather app (the source of the weather) is installed. */
    public static boolean isWeatherAppInstalled(Context context) {
        return isInstalled(context, "com.miui.weather2");
    }

    private static boolean isInstalled(Context context, String packageName) {
        // Any package info found means installed, and only NameNotFoundException maps to false;
        // the context must not be null.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
