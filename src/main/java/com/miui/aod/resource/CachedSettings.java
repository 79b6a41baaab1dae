/*
 * Memoizes boolean and Secure integer settings reads in static maps, but only for calls made on
 * the main thread; calls from any other thread compute afresh each time. cleanCache empties only
 * the Secure integer cache.
 */
package com.miui.aod.resource;

import android.content.Context;
import android.os.Looper;

import androidx.collection.ArrayMap;

import com.miui.aod.utils.MiuiSettingsUtils;

import java.util.Map;

public interface CachedSettings {

    Map<String, Boolean> cacheBoolean = new ArrayMap<>();

    /**
     * Narrows call() so it throws no checked exception, which lets getBoolean invoke it without a
     * try/catch.
     */
    interface Callable<V> extends java.util.concurrent.Callable<V> {
        @Override
        V call();
    }

    // Values are cached only when read on the main thread.
    static boolean getBoolean(String key, Callable<Boolean> callable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Boolean value = cacheBoolean.get(key);
            // Once stored, a value is reused, because nothing here ever clears cacheBoolean.
            if (value == null) {
                value = callable.call();
                cacheBoolean.put(key, value);
            }
            return value;
        } else {
            return callable.call();
        }
    }

    interface Secure {

        Map<String, Integer> cache = new ArrayMap<>();

        static int getInt(Context context, String key, int def) {
            synchronized (CachedSettings.class) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Integer value = cache.get(key);
                    // The first main-thread read stores whatever comes back, including def when
                    // the setting is absent, so a later call with a different def still gets that
                    // first result.
                    if (value == null) {
                        value = MiuiSettingsUtils.Secure.getInt(context.getContentResolver(), key,
                                def);
                        cache.put(key, value);
                    }
                    return value;
                } else {
                    return MiuiSettingsUtils.Secure.getInt(context.getContentResolver(), key, def);
                }
            }
        }
    }

    static void cleanCache() {
        Secure.cache.clear();
    }
}
