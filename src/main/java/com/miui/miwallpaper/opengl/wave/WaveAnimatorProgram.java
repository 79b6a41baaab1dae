/*
 * Wraps the composite WaveAnimGLProgram in a GlassAnimatorProgram and also keeps its own typed
 * reference to it.
 */
package com.miui.miwallpaper.opengl.wave;

import com.miui.miwallpaper.opengl.GlassAnimatorProgram;

public class WaveAnimatorProgram extends GlassAnimatorProgram {
    private final WaveAnimGLProgram mWaveAnimGLProgram;
    public WaveAnimatorProgram(WaveAnimGLProgram aProgram) {
        super(aProgram);
        mWaveAnimGLProgram = aProgram;
    }
}
