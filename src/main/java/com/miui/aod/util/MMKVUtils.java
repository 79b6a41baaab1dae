/*
 * Initializes the MMKV store once per process; the synchronized method checks and sets a flag, so
 * later calls return early.
 */
package com.miui.aod.util;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public final class MMKVUtils {
    private static volatile boolean initialized;

    public synchronized static void initialize(Context context) {
        if (initialized) {
            return;
        }
        MMKV.initialize(context);
        initialized = true;
    }
}
