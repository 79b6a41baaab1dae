/*
 * Wraps a GradualDepthBlurShaderProgram in the GlassAnimatorProgram base by passing it to the
 * superclass and also keeping a typed reference to it; it adds no animation behaviour of its own.
 */
package com.miui.miwallpaper.opengl.depth;

import com.miui.miwallpaper.opengl.GlassAnimatorProgram;

public class GradualDepthBlurShaderAnimatorProgram extends GlassAnimatorProgram {

    private final GradualDepthBlurShaderProgram mGradualDepthBlurShaderProgram;

    public GradualDepthBlurShaderAnimatorProgram(GradualDepthBlurShaderProgram gradualDepthBlurShaderProgram) {
        super(gradualDepthBlurShaderProgram);
        mGradualDepthBlurShaderProgram = gradualDepthBlurShaderProgram;
    }
}
