/*
 * Declares an empty class with no fields or methods.
 */
package com.miui.launcher.common;

public class AppUsageStat {
}
