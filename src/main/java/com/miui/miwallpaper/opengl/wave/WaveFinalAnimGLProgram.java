/*
 * Final stage of the wave chain: it draws a given texture with the wave_final shaders at full
 * screen size. It owns a full-size result FBO that is rebuilt whenever the surface is created or
 * resized.
 */
package com.miui.miwallpaper.opengl.wave;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;
import com.miui.wallpaperglassshader.jar.R;

import brisalor.utils.FBO;

public class WaveFinalAnimGLProgram extends GlassAnimGLProgram {
    private WaveFinalAnimGLWallpaper mWaveFinalAnimGLWallpaper;

    public WaveFinalAnimGLProgram(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        super.onSurfaceCreated(bitmap);

        // The previous FBO is destroyed before it is replaced, so recreating the surface does not
        // leave the old GL objects behind.
        if (mResultFBO != null) {
            mResultFBO.destroy();
        }
        mResultFBO = new FBO(mScreenSize.width(), mScreenSize.height(), false);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);

        if (mResultFBO != null) {
            mResultFBO.destroy();
        }
        // Sized from the new width and height passed in, not from mScreenSize.
        mResultFBO = new FBO(width, height, false);
    }

    @Override
    protected int getVertexShader() {
        return R.raw.wave_final_vs;
    }

    @Override
    protected int getFragmentShader() {
        return R.raw.wave_final_fs;
    }


    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        mWaveFinalAnimGLWallpaper = new WaveFinalAnimGLWallpaper(this);
        return mWaveFinalAnimGLWallpaper;
    }

    @Override
    protected void glProgramDrawEffectUniform(boolean isFlip, int mTextureID, boolean isEnd) {
        // Does not call super. It only resets the viewport to the full screen, replacing the
        // half-size viewport the refract pass set just before.
        GLES30.glViewport(0, 0, mScreenSize.width(), mScreenSize.height());
    }
}
