/*
 * Adds two uniform handles for the square glass shader, uNormalScale and uNormal, to the parent's
 * lookup. Also holds BufferParam, the default normal-map and base scale values read by
 * SquareGlassGLProgram.
 */
package com.miui.miwallpaper.opengl;

public class SquareGlassImageGLWallpaper extends AnimImageGLWallpaper {
    protected int uNormalScale;
    protected int uNormal;

    public SquareGlassImageGLWallpaper(ImageGLProgram program) {
        super(program);
    }

    @Override
    protected void setupUniforms() {
        super.setupUniforms();
        uNormalScale = mProgram.getUniformHandle("uNormalScale");
        uNormal = mProgram.getUniformHandle("uNormal");
    }

    public static class BufferParam {
        public float normalScaleX = 0.17f;
        public float normalScaleY = 0.08f;

        public float scaleX = 1.000f;
        public float scaleY = 1.000f;

        public float OffsetX = 0.000f;
        public float OffsetY = 0.000f;
    }
}
