/*
 * Empty class with no fields or methods.
 */
package com.miui.miwallpaper.util;

public class SystemBuildUtil {

}
