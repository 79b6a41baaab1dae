/*
 * Draws the 3D noise pass with the gradient3d fragment shader, sampling whatever texture the
 * caller passes in. onSurfaceCreated uploads the fixed octave and frequency once. Each draw
 * uploads the stored progress and pattern. Unlike the 2D pass, this pass creates no FBO of its own
 * and sets no colour swatches.
 */
package com.miui.miwallpaper.opengl.gradient3D;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;
import com.miui.wallpaperglassshader.jar.R;

public class Gradient3DNoiseBlurAnimGLProgram extends GlassAnimGLProgram {

    private Gradient3DNoiseBlurAnimGLWallpaper mGradient3DNoiseBlurAnimGLWallpaper;

    /**
     * Starts at a random pattern in [0, 10) until animateNoisePattern replaces it.
     */
    private float mPattern = (float) (Math.random() * 10);

    public Gradient3DNoiseBlurAnimGLProgram(Context context) {
        super(context);
        mProgress = 1.0f;
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        super.onSurfaceCreated(bitmap);

        // getImageGLWallpaper must already have run, because the uniform handles come from the
        // wallpaper object it creates.
        GLES30.glUniform1f(mGradient3DNoiseBlurAnimGLWallpaper.uOctave, 7.4f);
        GLES30.glUniform1f(mGradient3DNoiseBlurAnimGLWallpaper.uFrequency, 0.9f);
    }

    @Override
    public void onSurfaceChanged(int w, int h) {
        super.onSurfaceChanged(w, h);
    }


    @Override
    protected int getVertexShader() {
        return R.raw.vertex_shader;
    }

    @Override
    protected int getFragmentShader() {
        return R.raw.gradient3d;
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        // Replaces any earlier handle holder, so later uniform writes use this object's handles.
        mGradient3DNoiseBlurAnimGLWallpaper = new Gradient3DNoiseBlurAnimGLWallpaper(this);
        return mGradient3DNoiseBlurAnimGLWallpaper;
    }

    @Override
    protected void glProgramDrawEffectUniform(boolean isFirst, int inputTextureId, boolean isLast) {
        // Runs on every draw. The values stored by the animate methods below are uploaded here, so
        // they take effect on the next frame.
        super.glProgramDrawEffectUniform(isFirst, inputTextureId, isLast);
        GLES30.glUniform1f(mGradient3DNoiseBlurAnimGLWallpaper.uProgress, mProgress);
        GLES30.glUniform1f(mGradient3DNoiseBlurAnimGLWallpaper.uPattern, mPattern);
    }

    public void animateNoiseProgress(float progress) {
        mProgress = progress;
    }

    public void animateNoisePattern(float pattern) {
        mPattern = pattern;
    }


}
