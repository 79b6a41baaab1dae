/*
 * Maps clock style names to the drawable used as the clock panel background, filled once in a
 * static block and read through a single lookup.
 */
package com.miui.aod;

import androidx.collection.ArrayMap;

import java.util.Map;

public class ClockStylePool {
    // clock panel map, key: style name, value：drawableRes
    private static Map<String, Integer> sMap = new ArrayMap<>();

    static {
        sMap.put("CLOCK_STYLE_STATIC_1", R.drawable.aod_clock_panel);
        sMap.put("CLOCK_STYLE_STATIC_2", R.drawable.aod_clock_panel_2);
        sMap.put("CLOCK_STYLE_STATIC_3", R.drawable.aod_clock_panel_3);
        sMap.put("CLOCK_STYLE_STATIC_4", R.drawable.aod_clock_panel_4);
        sMap.put("CLOCK_STYLE_STATIC_5", R.drawable.aod_clock_panel_5);
        sMap.put("CLOCK_STYLE_STATIC_6", R.drawable.aod_clock_panel_6);
        sMap.put("CLOCK_STYLE_STATIC_7", R.drawable.aod_clock_panel_7);
    }

    private ClockStylePool() {
    }

    public static int getClockPanelBgByStyleName(String styleName) {
        // Any name not among the seven keys falls back to aod_clock_panel, so an unknown style
        // looks the same as CLOCK_STYLE_STATIC_1.
        return sMap.getOrDefault(styleName, R.drawable.aod_clock_panel);
    }
}
