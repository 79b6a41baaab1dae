/*
 * Wallpaper helper for the final pass; it adds no uniform handles beyond those
 * AnimImageGLWallpaper sets up.
 */
package com.miui.miwallpaper.opengl.wave;

import com.miui.miwallpaper.opengl.ImageGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;

public class WaveFinalAnimGLWallpaper extends AnimImageGLWallpaper {
    public WaveFinalAnimGLWallpaper(ImageGLProgram aProgram) {
        super(aProgram);
    }

    @Override
    protected void setupUniforms() {
        super.setupUniforms();
    }

}
