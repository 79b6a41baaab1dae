/*
 * Looks up and holds the uniform locations of the wave noise shader, which WaveNoiseAnimGLProgram
 * reads when it uploads its fixed tuning values.
 */
package com.miui.miwallpaper.opengl.wave;

import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;

public class WaveNoiseAnimGLWallpaper extends AnimImageGLWallpaper {
    public WaveNoiseAnimGLWallpaper(WaveNoiseAnimGLProgram aProgram) {
        super(aProgram);
    }

    /**
     * Public so that WaveNoiseAnimGLProgram can pass them straight to glUniform. They hold real
     * locations only after setupUniforms has run.
     */
    public int uLineArtifactFixer;
    public int uWaveRotation;
    public int uWaveNoiseOffset;
    public int uWaveNoiseZ;

    public int unOctaves;
    public int unLacunarity;
    public int unFlow;
    public int unGain;
    public int unFlowRate;
    public int unStartFrequency;

    public int uWaveDistort;
    public int uWaveDistortDens;

    @Override
    protected void setupUniforms() {
        super.setupUniforms();
        // Each string must match a uniform name in the noise shader exactly, including the un
        // prefix on the noise parameters, or the lookup will not find that uniform.
        uLineArtifactFixer = mProgram.getUniformHandle("uLineArtifactFixer");
        uWaveRotation = mProgram.getUniformHandle("uWaveRotation");
        uWaveNoiseOffset = mProgram.getUniformHandle("uWaveNoiseOffset");
        uWaveNoiseZ = mProgram.getUniformHandle("uWaveNoiseZ");

        unStartFrequency = mProgram.getUniformHandle("unStartFrequency");
        unFlow = mProgram.getUniformHandle("unFlow");
        unLacunarity = mProgram.getUniformHandle("unLacunarity");
        unFlowRate = mProgram.getUniformHandle("unFlowRate");
        unGain = mProgram.getUniformHandle("unGain");
        unOctaves = mProgram.getUniformHandle("unOctaves");

        uWaveDistort = mProgram.getUniformHandle("uWaveDistort");
        uWaveDistortDens = mProgram.getUniformHandle("uWaveDistortDens");
    }
}
