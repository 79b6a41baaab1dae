/*
 * Declares an empty public class that holds no state and defines no members.
 */
package com.miui.miwallpaper;

public class WallpaperResult {
}
