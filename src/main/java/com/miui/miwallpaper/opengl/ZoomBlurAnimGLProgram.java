/*
 * Glass GL program built with a null context, whose surface-created hook only stores the bitmap.
 */
package com.miui.miwallpaper.opengl;

import android.graphics.Bitmap;

public class ZoomBlurAnimGLProgram extends GlassAnimGLProgram {

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    protected ZoomBlurAnimGLProgram() {
        super(null);
    }
}
