/*
 * Holds uniform handles for the mix shader: mix factor, scale, the second texture's sampler, the
 * reverse-UV flag, and separate X/Y UV scales for the keyguard and desktop images. The handles are
 * looked up by shader name after the base ones. MixScaleTextureProgram writes to them on every
 * draw.
 */
package com.miui.miwallpaper.opengl.mix;

import com.miui.miwallpaper.opengl.ImageGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;

public class MixScaleTextureGLWallpaper extends AnimImageGLWallpaper {
    protected int uMixFactor;
    public int uScale;
    public int uDstTex;
    protected int uIsNeedReverseUV;
    public int uKeyguardUVScaleX;
    public int uKeyguardUVScaleY;
    public int uDesktopUVScaleX;
    public int uDesktopUVScaleY;

    public MixScaleTextureGLWallpaper(ImageGLProgram glProgram) {
        super(glProgram);
    }

    protected void setupUniforms() {
        super.setupUniforms();
        uMixFactor = mProgram.getUniformHandle("uMixFactor");
        uScale = mProgram.getUniformHandle("uScale");
        // Sampler uniform that the program points at texture unit 1, where the second image is
        // bound.
        uDstTex = mProgram.getUniformHandle("uDstTex");
        uIsNeedReverseUV = mProgram.getUniformHandle("isNeedReverseUV");
        uKeyguardUVScaleX = mProgram.getUniformHandle("uKeyguardUVScaleX");
        uKeyguardUVScaleY = mProgram.getUniformHandle("uKeyguardUVScaleY");
        uDesktopUVScaleX = mProgram.getUniformHandle("uDesktopUVScaleX");
        uDesktopUVScaleY = mProgram.getUniformHandle("uDesktopUVScaleY");
    }

}
