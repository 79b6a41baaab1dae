/*
 * Adds the uScale uniform handle to the inherited ones so DownSamplingAnimGLProgram can set its
 * scale factor.
 */
package com.miui.miwallpaper.opengl.guass;

import com.miui.miwallpaper.opengl.ImageGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;

public class DownSamplingAnimGLWallpaper extends AnimImageGLWallpaper {

    protected int uScale;

    public DownSamplingAnimGLWallpaper(ImageGLProgram mProgram) {
        super(mProgram);
    }

    @Override
    protected void setupUniforms() {
        super.setupUniforms();
        // The inherited handles are looked up first, then uScale.
        uScale = mProgram.getUniformHandle("uScale");
    }
}
