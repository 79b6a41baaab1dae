/*
 * Refraction stage of the wave chain: it draws the wallpaper texture into a half-resolution FBO
 * while sampling the noise texture on texture unit 1. The composite sets the noise texture ID
 * before each draw, and useTexture binds it. Lighting and refraction constants are uploaded once,
 * at surface creation.
 */
package com.miui.miwallpaper.opengl.wave;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;
import com.miui.wallpaperglassshader.jar.R;

import brisalor.utils.FBO;

public class WaveRefractAnimGLProgram extends GlassAnimGLProgram {
    private WaveRefractAnimGLWallpaper mWaveRefrectGLWallpaper;

    /**
     * GL texture name of the noise pass output. It stays 0 until setWaveNoiseTexture is first
     * called.
     */
    private int mWaveNoiseTexture;

    private int mFboDownScale = 2;

    public WaveRefractAnimGLProgram(Context context) {
        super(context);
    }


    @Override
    protected int getFragmentShader() {
        return R.raw.wave_frag;
    }

    @Override
    protected int getVertexShader() {
        return R.raw.vertex_shader;
    }


    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        mWaveRefrectGLWallpaper = new WaveRefractAnimGLWallpaper(this);
        return mWaveRefrectGLWallpaper;
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        super.onSurfaceCreated(bitmap);

        if (mResultFBO != null) {
            mResultFBO.destroy();
        }
        // Half-size FBO by integer division; for example, 1080 x 2400 becomes 540 x 1200. The
        // viewport in glProgramDrawEffectUniform uses the same halved size.
        mResultFBO = new FBO(mScreenSize.width() / mFboDownScale, mScreenSize.height() / mFboDownScale, true);


        float beta = (float)Math.toRadians(-180);
        float _theta = (float)Math.toRadians(78.1f);

        GLES30.glUniform1f(mWaveRefrectGLWallpaper.uFlatten, 0.93f);
        // mProgress is read only here in this class, so this uniform keeps the value it had at
        // surface creation.
        GLES30.glUniform1f(mWaveRefrectGLWallpaper.uInnerProgress, mProgress);
        GLES30.glUniform1f(mWaveRefrectGLWallpaper.uReflectStrength, 0.15f);
        GLES30.glUniform1f(mWaveRefrectGLWallpaper.uRefractDist, 17.2f);
        GLES30.glUniform1f(mWaveRefrectGLWallpaper.uRefractHOffset, 0.79f);
        GLES30.glUniform1f(mWaveRefrectGLWallpaper.uLightStrength, 0.05f);
        // With theta at 78.1 degrees, the x and z parts are about 0.979 and 0.206. The tan of -180
        // degrees gives a y part near zero.
        GLES30.glUniform3f(mWaveRefrectGLWallpaper.uLightRotation, (float)Math.sin(_theta), (float)Math.tan(beta), (float) Math.cos(_theta));
    }


    @Override
    protected void glProgramDrawEffectUniform(boolean isFlip, int mTextureID, boolean isEnd) {
        super.glProgramDrawEffectUniform(isFlip, mTextureID, isEnd);

        float width = mScreenSize.width();
        float height = mScreenSize.height();

        // The viewport must match the half-size FBO this pass renders into. The final pass resets
        // it to full size afterwards.
        GLES30.glViewport(0, 0, (int) (width / mFboDownScale), (int) (height / mFboDownScale));
        GLES30.glUniform2f(mWaveRefrectGLWallpaper.uResolution, width / mFboDownScale, height / mFboDownScale);

    }

    public void setWaveNoiseTexture(int textureID) {
        mWaveNoiseTexture = textureID;
    }

    @Override
    public void useTexture(int mTextureID, boolean useFBOTexture) {
        super.useTexture(mTextureID, useFBOTexture);
        // The noise texture goes on unit 1, and uNoiseTex is set to that same number, because a
        // sampler uniform takes a unit index, not a texture name.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mWaveNoiseTexture);
        GLES30.glUniform1i(mWaveRefrectGLWallpaper.uNoiseTex, 1);
    }
}
