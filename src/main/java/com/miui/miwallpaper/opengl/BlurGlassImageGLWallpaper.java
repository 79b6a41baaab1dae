/*
 * Adds handles for the rad_texelSize and uSaturnContrast shader uniforms, looked up after the
 * parent's handles.
 */
package com.miui.miwallpaper.opengl;

public class BlurGlassImageGLWallpaper extends AnimImageGLWallpaper {

    protected int uBlurRad, uSaturnContrast;

    @Override
    protected void setupUniforms() {
        super.setupUniforms();
        uBlurRad = mProgram.getUniformHandle("rad_texelSize");
        uSaturnContrast = mProgram.getUniformHandle("uSaturnContrast");
    }

    protected BlurGlassImageGLWallpaper() {
        super(null);
    }
}
