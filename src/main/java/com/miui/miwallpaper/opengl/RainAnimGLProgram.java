/*
 * Glass animation GL program whose surface-created hook only saves the bitmap to mBitmap and does
 * not call the superclass hook.
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;
import android.graphics.Bitmap;

public class RainAnimGLProgram extends GlassAnimGLProgram {

    public RainAnimGLProgram(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

}
