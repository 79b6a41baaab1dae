/*
 * Glass animation GL program whose surface-created hook only stores the given bitmap in mBitmap
 * and skips the superclass hook.
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;
import android.graphics.Bitmap;

public class Gradient3D2AnimGLProgram extends GlassAnimGLProgram {

    public Gradient3D2AnimGLProgram(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }
}
