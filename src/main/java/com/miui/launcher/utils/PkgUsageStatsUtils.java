/*
 * A private constructor blocks instantiation; the class has no other members.
 */
package com.miui.launcher.utils;

public class PkgUsageStatsUtils {
    private PkgUsageStatsUtils() {
    }
}
