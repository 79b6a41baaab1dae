/*
 * Draws a 2D noise gradient over an input texture with the gradient2d fragment shader and renders
 * it into a full-screen FBO that this program owns. The wallpaper object built in
 * getImageGLWallpaper holds the uniform handles this class writes to. onSurfaceCreated uploads the
 * fixed octave, frequency and colour swatch values once. Each draw then uploads the current
 * progress and pattern. The animate methods only store values, and those values reach the shader
 * on the next draw.
 */
package com.miui.miwallpaper.opengl.gradient3D;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;
import com.miui.wallpaperglassshader.jar.R;

import brisalor.utils.FBO;

import miuix.mipalette.MiPalette;

public class Gradient2DNoiseBlurAnimGLProgram extends GlassAnimGLProgram {

    private Gradient2DNoiseBlurAnimGLWallpaper mGradient2DNoiseBlurAnimGLWallpaper;

    /**
     * Starts at a random value in [0, 10), so each instance shows a different noise pattern until
     * animateNoisePattern replaces it.
     */
    private float mPattern = (float) (Math.random() * 10);
    private float mColorSwatchFactor;


    public Gradient2DNoiseBlurAnimGLProgram(Context context) {
        super(context);
        // Progress starts at 1, the value the animator's show animation ends on, so a draw made
        // before any animation renders the finished state.
        mProgress = 1.0f;
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        super.onSurfaceCreated(bitmap);

        // The previous FBO is destroyed before a new one is made, so recreating the surface does
        // not leave the old GL buffer allocated.
        if (mResultFBO != null) {
            mResultFBO.destroy();
        }
        mResultFBO = new FBO(mScreenSize.width(), mScreenSize.height(), true);

        // getImageGLWallpaper must have run before this, because the handles are read from the
        // wallpaper object it creates. A null field here throws.
        GLES30.glUniform1f(mGradient2DNoiseBlurAnimGLWallpaper.uOctave, 2.7f);
        GLES30.glUniform1f(mGradient2DNoiseBlurAnimGLWallpaper.uFrequency, 0.7f);

        // Each swatch is an RGB triple with components in the 0..1 range.
        GLES30.glUniform3f(mGradient2DNoiseBlurAnimGLWallpaper.uColorSwatch1, 0.012f, 0.471f, 0.651f);
        GLES30.glUniform3f(mGradient2DNoiseBlurAnimGLWallpaper.uColorSwatch2, 0.349f, 0.710f, 0.851f);
        GLES30.glUniform3f(mGradient2DNoiseBlurAnimGLWallpaper.uColorSwatch3, 0.749f, 0.424f, 0.231f);
        GLES30.glUniform3f(mGradient2DNoiseBlurAnimGLWallpaper.uColorSwatch4, 0.051f, 0.051f, 0.051f);

        // uColorSwatch4 is written a second time, so this later value is the one the shader keeps.
        GLES30.glUniform3f(mGradient2DNoiseBlurAnimGLWallpaper.uColorSwatch4, 0.25f, 0.14f, 0.08f);
        MiPalette.getMainColorHSV(bitmap);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);

        if (mResultFBO != null) {
            mResultFBO.destroy();
        }
        // The FBO is rebuilt from mScreenSize after the superclass has handled the size change.
        mResultFBO = new FBO(mScreenSize.width(), mScreenSize.height(), true);
    }

    @Override
    protected int getVertexShader() {
        return R.raw.vertex_shader;
    }

    @Override
    protected int getFragmentShader() {
        return R.raw.gradient2d;
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        // Each call builds a new handle holder and replaces the stored one, so later uniform
        // writes use the handles of the most recent object.
        mGradient2DNoiseBlurAnimGLWallpaper = new Gradient2DNoiseBlurAnimGLWallpaper(this);
        return mGradient2DNoiseBlurAnimGLWallpaper;
    }

    @Override
    protected void glProgramDrawEffectUniform(boolean isFirst, int inputTextureId, boolean isLast) {
        super.glProgramDrawEffectUniform(isFirst, inputTextureId, isLast);
        GLES30.glUniform1f(mGradient2DNoiseBlurAnimGLWallpaper.uProgress, mProgress);
        GLES30.glUniform1f(mGradient2DNoiseBlurAnimGLWallpaper.uPattern, mPattern);
    }

    public void animateNoiseProgress(float progress) {
        mProgress = progress;
    }

    public void animateNoisePattern(float pattern) {
        mPattern = pattern;
    }

    /**
     * Only stored. Nothing in this class passes it to the shader.
     */
    public void animateNoiseColorSwatch(float colorSwatchFactor) {
        mColorSwatchFactor = colorSwatchFactor;
    }

}
