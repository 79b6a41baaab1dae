/*
 * Extends the base animated wallpaper binding with handles for five more shader uniforms: image
 * width and height, sample count, blur offset and blur weight. Each handle is looked up by name in
 * setupUniforms after the base lookups, and the fields hold locations, not values.
 */
package com.miui.miwallpaper.opengl.guass;

import com.miui.miwallpaper.opengl.ImageGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;

public class GuassAnimGLWallpaper extends AnimImageGLWallpaper {
    protected int in_imageWidth;
    protected int in_imageHeight;
    protected int sampleCount;
    public int  in_blurOffset;
    public int  in_blurWeight;

    public GuassAnimGLWallpaper(ImageGLProgram glProgram) {
        super(glProgram);
    }

    protected void setupUniforms() {
        super.setupUniforms();
        // Handles come from the linked program, so the uniform names here must match the shader
        // source exactly.
        in_imageWidth = mProgram.getUniformHandle("in_imageWidth");
        in_imageHeight = mProgram.getUniformHandle("in_imageHeight");
        sampleCount = mProgram.getUniformHandle("sampleCount");
        in_blurOffset = mProgram.getUniformHandle("in_blurOffset");
        in_blurWeight = mProgram.getUniformHandle("in_blurWeight");
    }

}
