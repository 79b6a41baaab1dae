/*
 * Keeps the bitmap given at surface creation without calling the parent's surface setup, so none
 * of that parent work runs here.
 */
package com.miui.miwallpaper.opengl.rain;

import android.content.Context;
import android.graphics.Bitmap;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;

public class RainAnimGLProgram extends GlassAnimGLProgram {

    public RainAnimGLProgram(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
