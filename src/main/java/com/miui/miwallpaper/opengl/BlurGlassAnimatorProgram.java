/*
 * Adapts a BlurGlassAnimGLProgram to the animator base class, so the matrix, scale and offset
 * queries all return the clip pass's values.
 */
package com.miui.miwallpaper.opengl;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BlurGlassAnimatorProgram extends GlassAnimatorProgram {
    private final String TAG = getClass().getSimpleName();
    private final BlurGlassAnimGLProgram mBlurGlassAnimGLProgram;

    public BlurGlassAnimatorProgram(BlurGlassAnimGLProgram program) {
        super(program);
        mBlurGlassAnimGLProgram = program;
    }

    @Override
    public float[] getMatrix(Bitmap bitmap, int x, int y) {
        // x and y are passed as the width and height arguments, with a rect covering the whole
        // bitmap; the matrix is updated before it is read back.
        mBlurGlassAnimGLProgram.updateMVPMatrix(x, y, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));

        return mBlurGlassAnimGLProgram.getMatrix();
    }

    @Override
    public float[] getScaleXY() {
        return mBlurGlassAnimGLProgram.getScaleXY();
    }

    @Override
    public float[] getTranslateXY() {

        return mBlurGlassAnimGLProgram.getTranslateXY();
    }
}
