/*
 * Draws an input texture through the down shader with a shrink factor into an optional target
 * buffer, then exposes that buffer's texture. BlurGlassAnimGLProgram sets the factor and the
 * buffer on each frame from its sample count.
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;
import android.opengl.GLES30;

import com.miui.wallpaperglassshader.jar.R;

public class DownSamplingAnimGLProgram extends GlassAnimGLProgram {

    private FBO mFBO;

    private DownSamplingAnimGLWallpaper mDownSamplingAnimGLWallpaper;

    /**
     * Shrink factor sent to the uScale uniform, for example 8 and then 2 for a 16x reduction; it
     * stays 0 until setScale is called.
     */
    private float mScale;

    public DownSamplingAnimGLProgram(Context context) {
        super(context);
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        // commonDraw reads its uniform handles from the wallpaper stored here, so this must run
        // before drawing.
        mDownSamplingAnimGLWallpaper = new DownSamplingAnimGLWallpaper(this);
        return mDownSamplingAnimGLWallpaper;
    }

    public void setFBO(FBO mFBO) {
        this.mFBO = mFBO;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }

    @Override
    protected int getVertexShader() {
        return R.raw.vertex_shader;
    }

    @Override
    protected int getFragmentShader() {
        return R.raw.down;
    }

    public void commonDraw() {
        useCreateGLProgram();
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glUniformMatrix4fv(mDownSamplingAnimGLWallpaper.uMVPMatrix, 1, false, mMVPMatrix, 0);

        // Scales of zero or below are replaced by 1 before they reach the shader.
        GLES30.glUniform4f(mDownSamplingAnimGLWallpaper.uScaleOffset,
                mScaleX <= 0 ? 1 : mScaleX,
                mScaleY <= 0 ? 1 : mScaleY,
                mTranslateX,
                mTranslateY);
        GLES30.glUniform1f(mDownSamplingAnimGLWallpaper.uScale, mScale);
        // uResolution gets the target buffer's size, or the screen size when no buffer is set, so
        // a quarter-size level reports its own smaller dimensions.
        if (mFBO != null) {
            GLES30.glUniform2f(mDownSamplingAnimGLWallpaper.uResolution, mFBO.getWidth(), mFBO.getHeight());
        } else {
            GLES30.glUniform2f(mDownSamplingAnimGLWallpaper.uResolution, mScreenSize.width(), mScreenSize.height());
        }

        useTexture();
        GLES30.glUniform1i(mDownSamplingAnimGLWallpaper.isNeedReverse, 1);
        if (mFBO != null) {
            mFBO.bind();
        }
        draw();
        if (mFBO != null) {
            mFBO.unbind();
        }
    }

    public int getFBOTexture() {
        if (mFBO != null) {
            return mFBO.getFboTexture();
        }
        // 0 means no buffer has been set.
        return 0;
    }

    @Override
    public void disposeTexture() {
        super.disposeTexture();
        if (mFBO != null) mFBO.destroy();
    }
}
