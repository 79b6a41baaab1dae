/*
 * Declares an empty class that has no fields or methods.
 */
package com.miui.launcher.utils;

public class AppOpsManagerUtils {
}
