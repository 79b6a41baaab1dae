/*
 * Sets up the up-sampling pass of the glass animation with the up fragment shader. It owns an FBO,
 * which is destroyed and rebuilt at the screen size on surface creation and at the new size on
 * each surface change. commonDraw binds the program and loads the matrix, scale and offset,
 * resolution and reverse-flag uniforms, then sets a full-screen viewport. disposeTexture releases
 * the FBO along with the parent's textures.
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES30;

import com.miui.wallpaperglassshader.jar.R;

public class UpSamplingAnimGLProgram extends GlassAnimGLProgram {
    private UpSamplingAnimGLWallpaper mUpSamplingAnimGLWallpaper;
    private FBO mFBO;
    private final float kNoiseCoeff = 0.0045f;
    private boolean isNeedAddSaturn = true;

    public UpSamplingAnimGLProgram(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        super.onSurfaceCreated(bitmap);
        // glUniform writes to the program currently in use, so the program is bound before
        // uNoiseCoeff is set; the coefficient is uploaded only here, once per surface creation.
        useCreateGLProgram();
        if (mFBO != null) {
            mFBO.destroy();
        }
        mFBO = new FBO(mScreenSize.width(), mScreenSize.height(), false);
        GLES30.glUniform1f(mUpSamplingAnimGLWallpaper.uNoiseCoeff, kNoiseCoeff);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);
        if (mFBO != null) {
            mFBO.destroy();
        }
        mFBO = new FBO(width, height, false);
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        mUpSamplingAnimGLWallpaper = new UpSamplingAnimGLWallpaper(this);
        return mUpSamplingAnimGLWallpaper;
    }

    @Override
    protected int getVertexShader() {
        return R.raw.vertex_shader;
    }

    @Override
    protected int getFragmentShader() {
        return R.raw.up;
    }

    public void commonDraw() {
        useCreateGLProgram();
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glUniformMatrix4fv(mUpSamplingAnimGLWallpaper.uMVPMatrix, 1, false, mMVPMatrix, 0);
        // A zero or negative scale falls back to 1, so an unset animator scale (for example 0)
        // draws at normal size instead of collapsing the image.
        float currentScaleX = mScaleX <= 0 ? 1 : mScaleX;
        float currentScaleY = mScaleY <= 0 ? 1 : mScaleY;
        GLES30.glUniform4f(mUpSamplingAnimGLWallpaper.uScaleOffset, currentScaleX, currentScaleY, mTranslateX, mTranslateY);

        if (mFBO != null) {
            // Resolution follows the FBO size when one exists, which after onSurfaceChanged is the
            // new surface size rather than mScreenSize.
            GLES30.glUniform2f(mUpSamplingAnimGLWallpaper.uResolution, mFBO.getWidth(), mFBO.getHeight());
        } else {
            GLES30.glUniform2f(mUpSamplingAnimGLWallpaper.uResolution, mScreenSize.width(), mScreenSize.height());
        }
        // The viewport always covers mScreenSize, whatever size the FBO has.
        GLES30.glViewport(0, 0, mScreenSize.width(), mScreenSize.height());

        GLES30.glUniform1i(mUpSamplingAnimGLWallpaper.isNeedReverse, 0);
    }

    @Override
    public void disposeTexture() {
        super.disposeTexture();
        if (mFBO != null) {
            mFBO.destroy();
        }
    }
}
