/*
 * Renders the wave noise field into a half-resolution, single-channel float FBO (GL_R32F) that the
 * refract pass samples. The noise shader's tuning values are uploaded once, at surface creation,
 * through the handles held by WaveNoiseAnimGLWallpaper. Per frame, only the resolution is
 * refreshed.
 */
package com.miui.miwallpaper.opengl.wave;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;
import com.miui.wallpaperglassshader.jar.R;

import brisalor.utils.FBO;

public class WaveNoiseAnimGLProgram extends GlassAnimGLProgram {

    // the noise is rendered into a smaller FBO
    private static int mNoiseFboDownScale = 2;
    /**
     * Assigned by getImageGLWallpaper and dereferenced when uniforms are set, so it must exist
     * before onSurfaceCreated sends its values.
     */
    private WaveNoiseAnimGLWallpaper mWaveNoiseGLWallpaper;

    public WaveNoiseAnimGLProgram(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        super.onSurfaceCreated(bitmap);

        if (mResultFBO != null) {
            mResultFBO.destroy();
        }
        // Integer division truncates odd sizes; for example, a 1081 x 2401 screen gives a 540 x
        // 1200 FBO.
        mResultFBO = new FBO(mScreenSize.width() / mNoiseFboDownScale, mScreenSize.height() / mNoiseFboDownScale, GLES30.GL_R32F);

        // glUniform calls write to the program currently in use, so these constants reach the
        // noise shader only if it is current here. They are not sent again per frame.
        GLES30.glUniform1f(mWaveNoiseGLWallpaper.uLineArtifactFixer, 0.535f);
        float phase = 22.92f;
        float rad = (float)Math.toRadians(-phase);
        // Worked through: -22.92 degrees is about -0.400 rad, so the shader receives (sin, cos) of
        // about (-0.389, 0.921).
        GLES30.glUniform2f(mWaveNoiseGLWallpaper.uWaveRotation, (float)Math.sin(rad), (float)Math.cos(rad));

        GLES30.glUniform2f(mWaveNoiseGLWallpaper.uWaveNoiseOffset, -20.2f, -15.2f);
        GLES30.glUniform1f(mWaveNoiseGLWallpaper.uWaveNoiseZ, -0.1f);

        GLES30.glUniform1f(mWaveNoiseGLWallpaper.unStartFrequency, 0.35f);
        GLES30.glUniform1f(mWaveNoiseGLWallpaper.unFlow, 84f);
        GLES30.glUniform1f(mWaveNoiseGLWallpaper.unLacunarity, 0.77f);
        GLES30.glUniform1f(mWaveNoiseGLWallpaper.unFlowRate, 10.5f);
        GLES30.glUniform1f(mWaveNoiseGLWallpaper.unGain, 2.66f);
        GLES30.glUniform1i(mWaveNoiseGLWallpaper.unOctaves, 3);
        GLES30.glUniform1f(mWaveNoiseGLWallpaper.uWaveDistort, 0.19f);
        GLES30.glUniform1f(mWaveNoiseGLWallpaper.uWaveDistortDens, 2.4f);
    }

    @Override
    public void onSurfaceChanged(int aWidth, int aHeight) {
        super.onSurfaceChanged(aWidth, aHeight);

        if (mResultFBO != null) {
            mResultFBO.destroy();
        }
        mResultFBO = new FBO(mScreenSize.width() / mNoiseFboDownScale, mScreenSize.height() / mNoiseFboDownScale, GLES30.GL_R32F);
    }


    @Override
    protected int getVertexShader() {
        return R.raw.vertex_shader;
    }

    @Override
    protected int getFragmentShader() {
        return R.raw.wave_noise;
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        mWaveNoiseGLWallpaper = new WaveNoiseAnimGLWallpaper(this);
        return mWaveNoiseGLWallpaper;
    }

    @Override
    protected void glProgramDrawEffectUniform(boolean isFlip, int mTextureID, boolean isEnd) {
        super.glProgramDrawEffectUniform(isFlip, mTextureID, isEnd);
        // Recomputed each frame from mScreenSize; for example, 1080 x 2400 gives (540, 1200).
        float width = (float) mScreenSize.width() / mNoiseFboDownScale;
        float height = (float) mScreenSize.height() / mNoiseFboDownScale;
        GLES30.glUniform2f(mWaveNoiseGLWallpaper.uResolution, width, height);

    }
}
