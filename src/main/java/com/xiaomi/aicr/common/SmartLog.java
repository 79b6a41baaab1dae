/*
 * Wraps android.util.Log with an "AiCrEngine_" tag prefix. Debug output is enabled by reading the
 * BuildConfig fields BUILD_TYPE and FLAVOR through reflection.
 */
package com.xiaomi.aicr.common;

import android.util.Log;

import java.lang.reflect.Field;

public class SmartLog {
    static boolean sDebug;

    static {
        // If the class or either field is missing, the exception is printed and sDebug stays
        // false, so d() logs nothing.
        try {
            Class<?> clz = Class.forName("com.xiaomi.aicr.BuildConfig");
            Field fieldT = clz.getField("BUILD_TYPE");
            Field fieldF = clz.getField("FLAVOR");
            String type = (String)fieldT.get(null);
            String flavor = (String)fieldF.get(null);
            sDebug = type.equals("debug") || flavor.equals("demo");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int e(String tag, String msg) {
        tag = "AiCrEngine_"+tag;
        return Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Exception e) {
        tag = "AiCrEngine_"+tag;
        return Log.e(tag, msg, e);
    }

    public static int i(String tag, String msg) {
        tag = "AiCrEngine_"+tag;
        return Log.i(tag, msg);
    }

    /**
     * When debug is off, returns 0 without touching Log.
     */
    public static int d(String tag, String msg) {
        if (sDebug) {
            tag = "AiCrEngine_"+tag;
            return Log.d(tag, msg);
        }
        return 0;
    }
}
