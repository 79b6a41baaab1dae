/*
 * Uses the inherited uniform handles unchanged; setupUniforms only delegates to the superclass.
 */
package com.miui.miwallpaper.opengl.guass;

import com.miui.miwallpaper.opengl.ImageGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;

public class ClipAnimGLWallpaper extends AnimImageGLWallpaper {

    public ClipAnimGLWallpaper(ImageGLProgram mProgram) {
        super(mProgram);
    }

    @Override
    protected void setupUniforms() {
        super.setupUniforms();
    }

}
