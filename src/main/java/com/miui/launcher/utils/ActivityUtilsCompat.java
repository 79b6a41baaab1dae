/*
 * Declares an empty class with no fields or methods.
 */
package com.miui.launcher.utils;

public class ActivityUtilsCompat {

}
