/*
 * Looks up six extra uniform handles (reveal, darken, dark mode, MVP matrix, scale offset and
 * scale center) by name from the shader program, after the base class's own handles.
 */
package com.miui.miwallpaper.opengl;

public class AnimImageGLWallpaper extends ImageGLWallpaper {
    protected int uDarkMode;
    protected int uDarken;
    protected int uMVPMatrix;
    protected int uReveal;
    protected int uScaleCenter;
    protected int uScaleOffset;

    public AnimImageGLWallpaper(ImageGLProgram imageGLProgram) {
        super(imageGLProgram);
    }

    @Override // com.miui.miwallpaper.opengl.ImageGLWallpaper
    protected void setupUniforms() {
        // The base lookup runs first, so the base handles are set before these six added ones.
        super.setupUniforms();
        this.uReveal = this.mProgram.getUniformHandle("uReveal");
        this.uDarken = this.mProgram.getUniformHandle("uDarken");
        this.uDarkMode = this.mProgram.getUniformHandle("uDarkMode");
        this.uMVPMatrix = this.mProgram.getUniformHandle("uMVPMatrix");
        this.uScaleOffset = this.mProgram.getUniformHandle("uScaleOffset");
        this.uScaleCenter = this.mProgram.getUniformHandle("uScaleCenter");
    }
}
