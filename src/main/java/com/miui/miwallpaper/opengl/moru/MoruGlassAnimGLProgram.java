/*
 * Chooses the moru shader pair from the glass id and the blur switch, and keeps four animated
 * values. The setters write these volatile fields from any thread, and glProgramDrawEffectUniform
 * uploads them on every draw. The uniform locations are read from the wallpaper that
 * getImageGLWallpaper creates and keeps, so that method has to run before the first draw.
 */
package com.miui.miwallpaper.opengl.moru;

import android.content.Context;
import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.wallpaperglassshader.jar.R;

/**
 * The frosted (moru) glass effect: the wallpaper seen through a glass pattern (normal map) that
 * slides (offsetX) and refracts more or less (IOR progress); the prism pattern has its own shaders.
 */
public class MoruGlassAnimGLProgram extends GlassAnimGLProgram {

    private MoruGlassImageGLWallpaper mMoruGlassImageGLWallpaper;
    private volatile float mOffsetX;
    /**
     * IOR progress and texture scale start at 1; saturn starts at 0, and the offset starts at the
     * pattern's own value.
     */
    private volatile float mIorProgress = 1f;
    private volatile float mTexScale = 1f;
    private volatile float mSaturn;

    public MoruGlassAnimGLProgram(Context context, int glassId, boolean isTurnOnBlur) {
        super(context);
        mGlassId = glassId;
        mIsTurnOnBlur = isTurnOnBlur;
        // An unknown glass id takes PINSTRIPE's offset, because getValueByIndex falls back to
        // PINSTRIPE.
        mOffsetX = MoruGlassParam.getValueByIndex(glassId).offsetX;
    }

    private boolean isPrism() {
        return mGlassId == MoruGlassParam.PRISM.index;
    }

    @Override
    protected int getVertexShader() {
        return isPrism() ? R.raw.moru_prism_vertex_shader : R.raw.moru_vertex_shader;
    }

    @Override
    protected int getFragmentShader() {
        if (isPrism()) {
            // There are four combinations of prism or not and blur or not; for example, id 2 with
            // blur on gives moru_prism_fragment_blur_shader.
            return mIsTurnOnBlur ? R.raw.moru_prism_fragment_blur_shader : R.raw.moru_prism_fragment_shader;
        }
        return mIsTurnOnBlur ? R.raw.moru_fragment_blur_shader : R.raw.moru_fragment_shader;
    }

    @Override
    public MoruGlassImageGLWallpaper getImageGLWallpaper() {
        // Each call builds a new wallpaper and replaces the one whose uniform locations the draw
        // uses.
        mMoruGlassImageGLWallpaper = new MoruGlassImageGLWallpaper(this);
        return mMoruGlassImageGLWallpaper;
    }

    public void animateMoruGlassOffsetX(float offsetX) {
        mOffsetX = offsetX;
    }

    public void animateMoruGlassIOR(float progress) {
        mIorProgress = progress;
    }

    public void animateMoruGlassTexScale(float scale) {
        mTexScale = scale;
    }

    public void animateMoruGlassSaturn(float saturn) {
        mSaturn = saturn;
    }

    @Override
    protected void glProgramDrawEffectUniform(boolean first, int textureID, boolean isFinal) {
        super.glProgramDrawEffectUniform(first, textureID, isFinal);
        // The field is read once into a local, so all four uniforms go to the same wallpaper even
        // if getImageGLWallpaper runs meanwhile.
        MoruGlassImageGLWallpaper wallpaper = mMoruGlassImageGLWallpaper;
        // The normal map slides only along x; y is always 0.
        GLES30.glUniform2f(wallpaper.uNormalOffsetXY, mOffsetX, 0);
        GLES30.glUniform1f(wallpaper.uProgress, mIorProgress);
        GLES30.glUniform1f(wallpaper.uSurfaceRatio, mTexScale);
        GLES30.glUniform1f(wallpaper.uSaturnProgress, mSaturn);
    }
}
