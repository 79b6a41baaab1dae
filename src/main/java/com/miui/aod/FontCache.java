/*
 * Caches Typeface objects built from font file paths in one lazily created shared instance, so
 * each path and variation combination is built only once.
 */
package com.miui.aod;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontCache {
    private static volatile FontCache sInstance;
    private final Map<String, Typeface> CACHE_FONT_MAP = new HashMap<>();

    public static FontCache getInstance() {
        if (sInstance == null) {
            synchronized (FontCache.class) {
                if (sInstance == null) {
                    sInstance = new FontCache();
                }
            }
        }
        return sInstance;
    }

    public Typeface getTypeface(String path, String variationSettings) {
        // For example, path "/f.ttf" with settings "'wght' 400" gives the key
        // "/f.ttf&weight='wght' 400", which is kept apart from the plain-path key used by the
        // other overload.
        String key = path + "&weight=" + variationSettings;
        if (CACHE_FONT_MAP.containsKey(key)) {
            return CACHE_FONT_MAP.get(key);
        } else {
            // Whatever build() returns is cached, so later calls with the same key get the same
            // Typeface object back.
            Typeface typeface = new Typeface.Builder(path).setFontVariationSettings(variationSettings).build();
            CACHE_FONT_MAP.put(key, typeface);
            return typeface;
        }
    }

    public Typeface getTypeface(String path) {
        if (CACHE_FONT_MAP.containsKey(path)) {
            return CACHE_FONT_MAP.get(path);
        } else {
            // No variation settings are applied, so this entry keeps the font file's default axes.
            Typeface typeface = new Typeface.Builder(path).build();
            CACHE_FONT_MAP.put(path, typeface);
            return typeface;
        }
    }
}
