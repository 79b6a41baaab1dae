package com.miui.clock.utils;

import android.content.Context;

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
        return null;
    }

    /** The health figures of one type added to bean; bean (or an empty one) when no health app answers. */
    public static HealthBean getHealthBean(WeakReference<Context> context, int type, HealthBean bean) {
        return bean != null ? bean : new HealthBean();
    }
}
