/*
 * Glass animation program whose surface-creation step only keeps the bitmap it is given.
 */
package com.miui.miwallpaper.opengl.gradient3d2;

import android.content.Context;
import android.graphics.Bitmap;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;

public class Gradient3D2AnimGLProgram extends GlassAnimGLProgram {

    public Gradient3D2AnimGLProgram(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(Bitmap mBitmap) {
        // The parent is not called here, so storing the bitmap is the only work done.
        this.mBitmap = mBitmap;
    }
}
