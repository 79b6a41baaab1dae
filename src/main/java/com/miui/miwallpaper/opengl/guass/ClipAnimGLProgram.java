/*
 * Draws a texture through the clip shader pair onto the current framebuffer. On the first pass
 * with an FBO set, it draws into that FBO instead, so a later pass can read the result through
 * getFBOTexture(). getImageGLWallpaper must run before commonDraw, because commonDraw reads its
 * uniform handles from the wallpaper object that method creates.
 */
package com.miui.miwallpaper.opengl.guass;

import android.content.Context;
import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;
import com.miui.wallpaperglassshader.jar.R;

import brisalor.utils.FBO;

public class ClipAnimGLProgram extends GlassAnimGLProgram {

    private ClipAnimGLWallpaper mClipAnimGLWallpaper;
    private FBO mFBO1;
    /**
     * This defaults to true; when it is cleared, even the first pass is drawn without the reverse
     * flag.
     */
    private boolean isNeedReverse = true;

    public ClipAnimGLProgram(Context context) {
        super(context);
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        mClipAnimGLWallpaper = new ClipAnimGLWallpaper(this);
        return mClipAnimGLWallpaper;
    }

    public void setFBO(FBO mFBO1) {
        this.mFBO1 = mFBO1;
    }

    @Override
    protected int getVertexShader() {
        // getNowShaderResourceID picks between the plain shader resource and its clamp-border
        // variant.
        return getNowShaderResourceID(mContext, R.raw.vertex_shader, R.raw.vertex_clamp_border);
    }

    @Override
    protected int getFragmentShader() {
        return getNowShaderResourceID(mContext, R.raw.clip, R.raw.clip_clamp_border);
    }

    @Override
    public void commonDraw(boolean first, int textureID, boolean isFinal) {
        useCreateGLProgram();//使用着色器之前，必须调用glUseProgram
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glUniformMatrix4fv(mClipAnimGLWallpaper.uMVPMatrix, 1, false, mMVPMatrix, 0);
        // A non-positive scale falls back to 1; for example, an mScaleX of 0 is sent as 1 rather
        // than collapsing the image.
        GLES30.glUniform4f(mClipAnimGLWallpaper.uScaleOffset,
                mScaleX <= 0 ? 1 : mScaleX,
                mScaleY <= 0 ? 1 : mScaleY,
                mTranslateX,
                mTranslateY);
        GLES30.glViewport(0, 0, mScreenSize.width(), mScreenSize.height());
        int myTextureID = textureID;
        useTexture(myTextureID, false);// 使用指定纹理图

        // The reverse flag is raised only on the first pass, and only while isNeedReverse holds.
        if (first && isNeedReverse) {
            GLES30.glUniform1i(mClipAnimGLWallpaper.uIsNeedReverse, 1);
        } else {
            GLES30.glUniform1i(mClipAnimGLWallpaper.uIsNeedReverse, 0);
        }
        // The FBO is bound only around this pass's draw() and unbound right after, so later draws
        // go back to the previous target.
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
        // 0 is returned when no FBO has been set.
        return 0;
    }

    @Override
    public void disposeTexture() {
        super.disposeTexture();
        if (mFBO1 != null) {
            // This also releases the FBO this program draws into.
            mFBO1.destroy();
        }
    }

    public void setIsNeedReverse(boolean isNeedReverse) {
        this.isNeedReverse = isNeedReverse;
    }
}
