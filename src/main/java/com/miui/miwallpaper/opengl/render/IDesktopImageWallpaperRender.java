/*
 * Declares an empty interface with no methods to implement.
 */
package com.miui.miwallpaper.opengl.render;

public interface IDesktopImageWallpaperRender {
}
