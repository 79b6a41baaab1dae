/*
 * Adds handles for the noise coefficient, the isNeedAddSaturn flag and the shadow ratio on top of
 * the base animated wallpaper uniforms. The up-sampling program fills these during surface
 * creation and each draw.
 */
package com.miui.miwallpaper.opengl.guass;

import com.miui.miwallpaper.opengl.ImageGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;

public class UpSamplingAnimGLWallpaper extends AnimImageGLWallpaper {
    protected int uNoiseCoeff;
    public int isNeedAddSaturn;
    public int uShadowRatio;
    public UpSamplingAnimGLWallpaper(ImageGLProgram glProgram) {
        super(glProgram);
    }

    protected void setupUniforms() {
        super.setupUniforms();
        // The Java field name differs from the shader name noise_coeff.
        uNoiseCoeff = mProgram.getUniformHandle("noise_coeff");
        isNeedAddSaturn = mProgram.getUniformHandle("isNeedAddSaturn");
        uShadowRatio = mProgram.getUniformHandle("uShadowRatio");
    }

}
