/*
 * Maps clock style names to panel background drawable ids through a fixed table filled at class
 * load.
 */
package com.miui.aod.resource;

import androidx.collection.ArrayMap;

import java.util.Map;

public final class ClockStylePool {
    private static final Map<String, Integer> sMap = new ArrayMap<>();

    static {
        sMap.put("CLOCK_STYLE_STATIC_1", 2131231394);
        sMap.put("CLOCK_STYLE_STATIC_2", 2131231395);
        sMap.put("CLOCK_STYLE_STATIC_3", 2131231396);
        sMap.put("CLOCK_STYLE_STATIC_4", 2131231397);
        sMap.put("CLOCK_STYLE_STATIC_5", 2131231398);
        sMap.put("CLOCK_STYLE_STATIC_6", 2131231399);
        sMap.put("CLOCK_STYLE_STATIC_7", 2131231400);
    }

    static public Integer getClockPanelBgByStyleName(String styleName) {
        // An unknown name falls back to the CLOCK_STYLE_STATIC_1 id.
        return sMap.getOrDefault(styleName, 2131231394);
    }
}
