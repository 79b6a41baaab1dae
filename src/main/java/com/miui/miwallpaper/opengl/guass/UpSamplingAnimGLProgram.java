/*
 * Draws one textured pass using the "up" fragment shader, either straight to the screen or into
 * its own framebuffer whose texture other passes can read through getFBOTexture.
 * getImageGLWallpaper must run before the surface callbacks or commonDraw, since only it assigns
 * the binding whose uniform handles they use. The surface callbacks keep one framebuffer sized to
 * the surface. commonDraw then loads every uniform, binds the texture and wraps draw() in
 * bind/unbind when an offscreen result is wanted.
 */
package com.miui.miwallpaper.opengl.guass;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;
import com.miui.wallpaperglassshader.jar.R;

import brisalor.utils.FBO;

public class UpSamplingAnimGLProgram extends GlassAnimGLProgram {
    private UpSamplingAnimGLWallpaper mUpSamplingAnimGLWallpaper;
    /**
     * Offscreen target sized to the surface; null until the first surface callback.
     */
    private FBO mFBO1;
    private boolean mIsNeedReverse;
    private float mShadowRatio;
    /**
     * Constant pushed to the noise_coeff uniform once per surface creation, not on every draw.
     */
    private final float kNoiseCoeff = 0.0045f;
    private boolean mIsNeedAddSaturn = true;

    public UpSamplingAnimGLProgram(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(Bitmap mBitmap) {
        super.onSurfaceCreated(mBitmap);
        // Any earlier framebuffer is destroyed before being replaced, so recreating the surface
        // does not leave the old GL objects allocated.
        if (mFBO1 != null) {
            mFBO1.destroy();
        }
        mFBO1 = new FBO(mScreenSize.width(), mScreenSize.height(), false);
        // Reads mUpSamplingAnimGLWallpaper, so getImageGLWallpaper must already have been called.
        GLES30.glUniform1f(mUpSamplingAnimGLWallpaper.uNoiseCoeff, kNoiseCoeff);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);
        if (mFBO1 != null) {
            mFBO1.destroy();
        }
        // Resizing rebuilds the framebuffer at the new width and height, so getFBOTexture returns
        // a texture of the current surface size.
        mFBO1 = new FBO(width, height, false);
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        // Keeps the created binding so the draw code can reach its uniform handles; each call
        // replaces the previous one.
        mUpSamplingAnimGLWallpaper = new UpSamplingAnimGLWallpaper(this);
        return mUpSamplingAnimGLWallpaper;
    }

    protected int getVertexShader() {
        return R.raw.vertex_shader;
    }

    protected int getFragmentShader() {
        return R.raw.up;
    }

    @Override
    public void commonDraw(boolean isDrawToFBO, int textureId, boolean needReverseUV) {
        useCreateGLProgram();
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glUniformMatrix4fv(mUpSamplingAnimGLWallpaper.uMVPMatrix, 1, false, mMVPMatrix, 0);
        // A zero or negative scale is sent as 1, so an unset scale of 0 draws at natural size
        // instead of collapsing the image.
        GLES30.glUniform4f(mUpSamplingAnimGLWallpaper.uScaleOffset, mScaleX <= 0 ? 1 : mScaleX, mScaleY <= 0 ? 1 : mScaleY, mTranslateX, mTranslateY);
        // Resolution follows the framebuffer when one exists and falls back to the screen rect
        // otherwise.
        if (mFBO1 != null) {
            GLES30.glUniform2f(mUpSamplingAnimGLWallpaper.uResolution, mFBO1.getWidth(), mFBO1.getHeight());
        } else {
            GLES30.glUniform2f(mUpSamplingAnimGLWallpaper.uResolution, mScreenSize.width(), mScreenSize.height());
        }
        GLES30.glViewport(0, 0, mScreenSize.width(), mScreenSize.height());
        // The reverse flag reaches the shader only for offscreen draws; an on-screen draw always
        // gets 0.
        GLES30.glUniform1i(mUpSamplingAnimGLWallpaper.uIsNeedReverse, (mIsNeedReverse && isDrawToFBO) ? 1 : 0);
        GLES30.glUniform1i(mUpSamplingAnimGLWallpaper.isNeedAddSaturn, mIsNeedAddSaturn ? 1 : 0);
        GLES30.glUniform1f(mUpSamplingAnimGLWallpaper.uShadowRatio, mShadowRatio);
        useTexture(textureId, needReverseUV);
        // Binding only around draw() sends just this draw into the framebuffer, and unbinding
        // afterwards restores the default target for later passes.
        if (isDrawToFBO && mFBO1 != null) {
            mFBO1.bind();
        }
        draw();
        if (isDrawToFBO && mFBO1 != null) {
            mFBO1.unbind();
        }
    }

    /**
     * Returns 0 when no framebuffer exists yet.
     */
    public int getFBOTexture() {
        if (mFBO1 != null) {
            return mFBO1.getFboTexture();
        }
        return 0;
    }

    public boolean isNeedReverse() {
        return mIsNeedReverse;
    }

    @Override
    public void disposeTexture() {
        super.disposeTexture();
        if (mFBO1 != null) {
            mFBO1.destroy();
        }
    }

    /**
     * The value is stored unchanged and reaches uShadowRatio on the next commonDraw.
     */
    public void setShadowRatio(float radius) {
        this.mShadowRatio = radius;
    }
}
