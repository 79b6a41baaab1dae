/*
 * Extends the animated image wallpaper renderer. After the parent's uniforms are set up, it looks
 * up four more shader uniform locations (progress, pattern, octave and frequency) and keeps them
 * in fields that subclasses can read.
 */
package com.miui.miwallpaper.opengl.gradient3D;

import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;

public class Gradient3DNoiseBlurAnimGLWallpaper extends AnimImageGLWallpaper {
    protected int uProgress;
    protected int uPattern;
    protected int uOctave;
    protected int uFrequency;
    public Gradient3DNoiseBlurAnimGLWallpaper(Gradient3DNoiseBlurAnimGLProgram mGLProgram) {
        super(mGLProgram);
    }

    @Override
    protected void setupUniforms() {
        super.setupUniforms();
        uProgress = mProgram.getUniformHandle("uProgress");
        uPattern = mProgram.getUniformHandle("uPattern");
        uOctave = mProgram.getUniformHandle("uOctave");
        uFrequency = mProgram.getUniformHandle("uFrequency");
    }
}
