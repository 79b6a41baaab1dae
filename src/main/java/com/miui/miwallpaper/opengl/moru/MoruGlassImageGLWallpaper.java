/*
 * Extends the animated image wallpaper renderer with the extra shader uniforms for the glass
 * effect. After the base setup runs, setupUniforms looks up each uniform by name in mProgram and
 * keeps the handle in a protected int field for subclasses.
 */
package com.miui.miwallpaper.opengl.moru;

import com.miui.miwallpaper.opengl.ImageGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;

public class MoruGlassImageGLWallpaper extends AnimImageGLWallpaper {
    protected int uDisplacement;
    protected int uLight;
    protected int uNormalScaleXYThickDis;
    protected int uNormalOffsetXY;
    protected int uAspIORLightShadow;
    protected int normalTex;
    protected int uDarkness;
    protected int uSurfaceRatio;
    protected int uSaturnContrast;
    protected int uProgress;
    protected int uSaturnProgress;
    /**
     * This field stores the handle for the uniform named "normalMaskTex", not "uNormalMask".
     * Likewise, normalTex holds a uniform handle, not a texture.
     */
    protected int uNormalMask;

    public MoruGlassImageGLWallpaper(ImageGLProgram imageGLProgram) {
        super(imageGLProgram);
    }

    @Override
    protected void setupUniforms() {
        // The base class's handles are looked up first, and then the glass-specific names are
        // queried on the same mProgram.
        super.setupUniforms();
        uDisplacement = mProgram.getUniformHandle("uDisplacement");
        uLight = mProgram.getUniformHandle("uLight");
        uNormalScaleXYThickDis = mProgram.getUniformHandle("uNormalScaleXYThickDis");
        uNormalOffsetXY = mProgram.getUniformHandle("uNormalOffsetXY");
        uAspIORLightShadow = mProgram.getUniformHandle("uAspIORLightShadow");
        normalTex = mProgram.getUniformHandle("normalTex");
        uDarkness = mProgram.getUniformHandle("uDarkness");
        uSurfaceRatio = mProgram.getUniformHandle("uSurfaceRatio");
        uSaturnContrast = mProgram.getUniformHandle("uSaturnContrast");
        uProgress = mProgram.getUniformHandle("uProgress");
        uNormalMask = mProgram.getUniformHandle("normalMaskTex");
        uSaturnProgress = mProgram.getUniformHandle("uSaturnProgress");
    }
}
