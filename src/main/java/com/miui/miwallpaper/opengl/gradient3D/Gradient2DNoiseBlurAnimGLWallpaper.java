/*
 * Holds the GL uniform locations used by the 2D noise gradient program, which reads these fields
 * whenever it sets shader values. setupUniforms looks each location up by name on the owning
 * program.
 */
package com.miui.miwallpaper.opengl.gradient3D;

import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;

public class Gradient2DNoiseBlurAnimGLWallpaper extends AnimImageGLWallpaper {

    protected int uProgress;
    protected int uPattern;

    protected int uOctave;
    protected int uFrequency;

    protected int uColorSwatch1;
    protected int uColorSwatch2;
    protected int uColorSwatch3;
    protected int uColorSwatch4;

    public Gradient2DNoiseBlurAnimGLWallpaper(Gradient2DNoiseBlurAnimGLProgram program) {
        super(program);
    }

    @Override
    protected void setupUniforms() {

        // The base handles are set up first, and then the eight noise uniforms are fetched by
        // name. The names must match those declared in the shader.
        super.setupUniforms();
        uProgress = mProgram.getUniformHandle("uProgress");
        uPattern = mProgram.getUniformHandle("uPattern");

        uOctave = mProgram.getUniformHandle("uOctave");
        uFrequency = mProgram.getUniformHandle("uFrequency");

        uColorSwatch1 = mProgram.getUniformHandle("uColorSwatch1");
        uColorSwatch2 = mProgram.getUniformHandle("uColorSwatch2");
        uColorSwatch3 = mProgram.getUniformHandle("uColorSwatch3");
        uColorSwatch4 = mProgram.getUniformHandle("uColorSwatch4");
    }

}
