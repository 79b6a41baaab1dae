/*
 * Single process-wide cache that memoizes Typefaces built from a font file path and a variation
 * settings string.
 */
package com.miui.aod.resource;

import android.graphics.Typeface;

import androidx.collection.ArrayMap;

import java.util.Map;

public final class FontCache {

    private final Map<String, Typeface> CACHE_FONT_MAP = new ArrayMap<>();
    private static volatile FontCache sInstance;

    static public FontCache getInstance() {
        if (sInstance == null) {
            synchronized (FontCache.class) {
                if (sInstance == null) {
                    sInstance = new FontCache();
                }
            }
        }
        return sInstance;
    }

    public Typeface getTypeface(String fontPath, String weight) {
        // Each path and settings pair gets one entry: "a.ttf" with "'wght' 500" gives the key
        // "a.ttf&weight='wght' 500", and a new pair builds and stores a new Typeface.
        String key = fontPath + "&weight=" + weight;
        Typeface typeface;
        if (CACHE_FONT_MAP.containsKey(key)) {
            typeface = CACHE_FONT_MAP.get(key);
        } else {
            typeface = new Typeface.Builder(fontPath).setFontVariationSettings(weight).build();
            CACHE_FONT_MAP.put(key, typeface);
        }
        return typeface;
    }
}
