/*
 * Looks up and holds the uniform locations of the wave refraction shader, including the uNoiseTex
 * sampler, for WaveRefractAnimGLProgram to write.
 */
package com.miui.miwallpaper.opengl.wave;

import com.miui.miwallpaper.opengl.ImageGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;

public class WaveRefractAnimGLWallpaper extends AnimImageGLWallpaper {
    public WaveRefractAnimGLWallpaper(ImageGLProgram aProgram) {
        super(aProgram);
    }

    /**
     * Protected handles, reachable from WaveRefractAnimGLProgram because both classes share a
     * package. They are valid only after setupUniforms has run.
     */
    protected int uInnerProgress;
    protected int uReflectStrength;
    protected int uRefractDist;
    protected int uRefractHOffset;
    protected int uLightStrength;
    protected int uLightRotation;
    protected int uNoiseTex;
    protected int uFlatten;

    @Override
    protected void setupUniforms() {
        super.setupUniforms();
        // super.setupUniforms runs first, then these eight names are looked up. Each must match
        // the refraction shader's uniform name exactly.
        uInnerProgress = mProgram.getUniformHandle("uInnerProgress");
        uReflectStrength = mProgram.getUniformHandle("uReflectStrength");
        uRefractDist = mProgram.getUniformHandle("uRefractDist");
        uRefractHOffset = mProgram.getUniformHandle("uRefractHOffset");
        uLightStrength = mProgram.getUniformHandle("uLightStrength");
        uLightRotation = mProgram.getUniformHandle("uLightRotation");
        uNoiseTex = mProgram.getUniformHandle("uNoiseTex");
        uFlatten = mProgram.getUniformHandle("uFlatten");
    }
}
