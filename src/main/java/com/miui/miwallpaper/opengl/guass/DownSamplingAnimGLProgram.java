/*
 * Draws a texture through the down-sampling shader, passing a scale factor and the target
 * resolution. On the first pass with an FBO set, it renders into that FBO so getFBOTexture() can
 * return the result. Unlike the clip program, it sets no viewport and always raises the reverse
 * flag on the first pass. getImageGLWallpaper must run before commonDraw so the uniform handles
 * exist.
 */
package com.miui.miwallpaper.opengl.guass;

import android.content.Context;
import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;
import com.miui.wallpaperglassshader.jar.R;

import brisalor.utils.FBO;

public class DownSamplingAnimGLProgram extends GlassAnimGLProgram {

    private DownSamplingAnimGLWallpaper mDownSamplingAnimGLWallpaper;
    private FBO mFBO1;
    private boolean isNeedReverse = true;
    /**
     * This is sent to uScale on every draw and stays 0 until setScale is called.
     */
    private float mScale;

    public DownSamplingAnimGLProgram(Context context) {
        super(context);
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        mDownSamplingAnimGLWallpaper = new DownSamplingAnimGLWallpaper(this);
        return mDownSamplingAnimGLWallpaper;
    }

    public void setFBO(FBO mFBO1) {
        this.mFBO1 = mFBO1;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    @Override
    protected int getVertexShader() {
        return R.raw.vertex_shader;
    }

    @Override
    protected int getFragmentShader() {
        return R.raw.down;
    }

    @Override
    public void commonDraw(boolean first, int textureID, boolean isFinal) {
        useCreateGLProgram();//使用着色器之前，必须调用glUseProgram
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glUniformMatrix4fv(mDownSamplingAnimGLWallpaper.uMVPMatrix, 1, false, mMVPMatrix, 0);
        // A non-positive scale is sent as 1 so the image is not collapsed.
        GLES30.glUniform4f(mDownSamplingAnimGLWallpaper.uScaleOffset,
                mScaleX <= 0 ? 1 : mScaleX,
                mScaleY <= 0 ? 1 : mScaleY,
                mTranslateX,
                mTranslateY);
        GLES30.glUniform1f(mDownSamplingAnimGLWallpaper.uScale, mScale);
        // The resolution is the FBO size when drawing offscreen and the screen size otherwise; for
        // example, a 540x1200 FBO gives (540, 1200).
        if (mFBO1 != null) {
            GLES30.glUniform2f(mDownSamplingAnimGLWallpaper.uResolution, mFBO1.getWidth(), mFBO1.getHeight());
        } else {
            GLES30.glUniform2f(mDownSamplingAnimGLWallpaper.uResolution, mScreenSize.width(), mScreenSize.height());
        }
        int myTextureID = textureID;
        useTexture(myTextureID, false);// 使用指定纹理图

        // Any first pass sets the reverse flag; all other passes clear it.
        if (first) {
            GLES30.glUniform1i(mDownSamplingAnimGLWallpaper.uIsNeedReverse, 1);
        } else {
            GLES30.glUniform1i(mDownSamplingAnimGLWallpaper.uIsNeedReverse, 0);
        }
        // Binding only around draw() limits FBO rendering to the first pass.
        if (first) {
            if (mFBO1 != null) {
                mFBO1.bind();// bind FBO first
            }
        }
        draw();
        if (first) {
            if (mFBO1 != null) {
                mFBO1.unbind();
            }
        }
    }

    @Override
    public int getFBOTexture() {
        if (mFBO1 != null) {
            return mFBO1.getFboTexture();
        }
        return 0;
    }

    @Override
    public void disposeTexture() {
        super.disposeTexture();
        if (mFBO1 != null) {
            // This also releases the FBO the program renders into.
            mFBO1.destroy();
        }
    }

}
