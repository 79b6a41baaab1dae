/*
 * Holds a process-wide context that BatteryController.getInstance prefers when it is set.
 */
package com.miui.clock.tiny.utils;

import android.content.Context;

public class ContextUtils {
    public static Context sGlobalContext;
}
