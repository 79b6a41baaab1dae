/*
 * Forwards each message to android.util.Log at the named level with the prefix added to the tag,
 * so tag AICore logs as TaiyiSdk-AICore.
 */
package com.xiaomi.taiyi.sdk.base.utils;

import android.util.Log;

/** Log of the AI SDK; every tag is prefixed so the SDK's lines can be filtered. */
public final class SdkLog {
    private static final String PREFIX = "TaiyiSdk-";

    private SdkLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    /**
     * Also logs the throwable's stack trace after the message.
     */
    public static void e(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, msg, t);
    }
}
