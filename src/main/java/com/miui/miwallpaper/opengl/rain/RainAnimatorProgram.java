/*
 * Hands a RainAnimGLProgram to the glass animator base and also keeps its own typed reference to
 * it.
 */
package com.miui.miwallpaper.opengl.rain;

import com.miui.miwallpaper.opengl.GlassAnimatorProgram;

public class RainAnimatorProgram extends GlassAnimatorProgram {
    private RainAnimGLProgram mRainAnimGLProgram;

    public RainAnimatorProgram(RainAnimGLProgram mRainAnimGLProgram) {
        super(mRainAnimGLProgram);
        this.mRainAnimGLProgram = mRainAnimGLProgram;
    }
}
