/*
 * Empty utility class with no members.
 */
package com.miui.clock.tiny.utils;

public class ColorUtils {
}
