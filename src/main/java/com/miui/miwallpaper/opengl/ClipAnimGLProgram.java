/*
 * Renders a source texture with the current matrix, scale and offset into an optional target
 * buffer and exposes that buffer's texture. BlurGlassAnimGLProgram uses it as the first stage of
 * its blur chain.
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;
import android.opengl.GLES30;

import com.miui.wallpaperglassshader.jar.R;

public class ClipAnimGLProgram extends GlassAnimGLProgram {


    private ClipAnimGLWallpaper mClipAnimGLWallpaper;
    private FBO mFBO;

    public ClipAnimGLProgram(Context context) {
        super(context);
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        // commonDraw reads its uniform handles from the wallpaper stored here, so this must have
        // run before any draw.
        mClipAnimGLWallpaper = new ClipAnimGLWallpaper(this);
        return mClipAnimGLWallpaper;
    }

    public void setFBO(FBO mFBO) {
        this.mFBO = mFBO;
    }

    @Override
    protected int getVertexShader() {
        return R.raw.vertex_shader;
    }

    @Override
    protected int getFragmentShader() {
        return R.raw.clip;
    }

    public void commonDraw() {
        useCreateGLProgram();
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glUniformMatrix4fv(mClipAnimGLWallpaper.uMVPMatrix, 1, false, mMVPMatrix, 0);

        // Scales of zero or below are replaced by 1, so the shader never receives a zero or
        // negative factor.
        GLES30.glUniform4f(mClipAnimGLWallpaper.uScaleOffset,
                mScaleX <= 0 ? 1 : mScaleX,
                mScaleY <= 0 ? 1 : mScaleY,
                mTranslateX,
                mTranslateY);
        // The viewport covers the full screen size, whatever the size of the bound buffer.
        GLES30.glViewport(0, 0, mScreenSize.width(), mScreenSize.height());
        useTexture();
        GLES30.glUniform1i(mClipAnimGLWallpaper.isNeedReverse, 1);
        // Drawing happens between bind and unbind; with no buffer set, it goes to whatever
        // framebuffer is current.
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
