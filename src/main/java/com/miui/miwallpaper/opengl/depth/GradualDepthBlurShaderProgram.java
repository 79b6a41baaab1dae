/*
 * Keeps two bitmaps for a GlassAnimGLProgram subclass. onSurfaceCreated puts the wallpaper into
 * the inherited mBitmap without calling the superclass version, and setAssistTexture stores a
 * separate depth bitmap.
 */
package com.miui.miwallpaper.opengl.depth;

import android.content.Context;
import android.graphics.Bitmap;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;

public class GradualDepthBlurShaderProgram extends GlassAnimGLProgram {
    private Bitmap mDepthBitmap;

    public GradualDepthBlurShaderProgram(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(Bitmap wallpaperBitmap) {
        mBitmap = wallpaperBitmap;
    }

    public void setAssistTexture(Bitmap depthBitmap) {
        mDepthBitmap = depthBitmap;
    }
}
