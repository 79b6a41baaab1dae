/*
 * Adds the glass shader's extra uniform locations to the base wallpaper's set, looking each one up
 * by name once the program exists. MoruGlassAnim writes uNormalOffsetXY and uNormalScaleXYThickDis
 * through these fields.
 */
package com.miui.miwallpaper.opengl;

public class MoruGlassImageGLWallpaper extends AnimImageGLWallpaper {

    protected int normalTex;

    protected int uDisplacement;//置换
    protected int uLight;
    protected int uNormalScaleXYThickDis;
    protected int uNormalOffsetXY;
    protected int uAspIORLightShadow;
    protected int uDarkness;
    protected int uSurfaceRatio;
    protected int uSaturnContrast;

    public MoruGlassImageGLWallpaper(ImageGLProgram imageGLProgram) {
        super(imageGLProgram);
    }

    @Override
    protected void setupUniforms() {
        // Base handles come first, then the glass ones, all from the same linked program.
        super.setupUniforms();
        uDisplacement = mProgram.getUniformHandle("uDisplacement");
        uLight = mProgram.getUniformHandle("uLight");
        uNormalScaleXYThickDis = mProgram.getUniformHandle("uNormalScaleXYThickDis");
        uNormalOffsetXY = mProgram.getUniformHandle("uNormalOffsetXY");
        uAspIORLightShadow = mProgram.getUniformHandle("uAspIORLightShadow");
        // This is the location of the normal-map sampler uniform, not a texture object id.
        normalTex = mProgram.getUniformHandle("normalTex");
        uDarkness = mProgram.getUniformHandle("uDarkness");
        uSurfaceRatio = mProgram.getUniformHandle("uSurfaceRatio");
        uSaturnContrast = mProgram.getUniformHandle("uSaturnContrast");
    }
}
