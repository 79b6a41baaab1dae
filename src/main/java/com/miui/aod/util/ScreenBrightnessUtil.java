/*
 * Declares an empty class that holds no state and offers no methods.
 */
package com.miui.aod.util;

public class ScreenBrightnessUtil {
}
