/*
 * Looks up the UI texture sampler and blur-radius uniform handles, then the base handles; the
 * constructor gives the base class a null program.
 */
package com.miui.miwallpaper.opengl;

public class BlurGLRenderer extends ImageGLWallpaper {
    public int uBlurRad;
    public int uTexture;

    @Override // com.miui.miwallpaper.opengl.ImageGLWallpaper
    protected void setupUniforms() {
        this.uTexture = this.mProgram.getUniformHandle("uUITex");
        this.uBlurRad = this.mProgram.getUniformHandle("rad_texelSize");
        super.setupUniforms();
    }

    protected BlurGLRenderer() {
        super(null);
    }
}
