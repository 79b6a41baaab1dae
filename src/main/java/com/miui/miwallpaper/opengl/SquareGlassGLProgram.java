/*
 * Draws the square glass effect on top of the parent frame. It sets scale and offset uniforms,
 * sets a normal-map scale uniform, and binds mRectTex to texture unit 1 for the uNormal sampler.
 * Scale comes from the animator when that value is nonzero; otherwise it comes from the buffer
 * scale adjusted by reveal progress. getImageGLWallpaper must run before onDrawFrame, because it
 * creates the object whose uniform handles the draw reads.
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.miui.wallpaperglassshader.jar.R;

public class SquareGlassGLProgram extends GlassAnimGLProgram {

    private SquareGlassImageGLWallpaper mSquareGlassImageGLWallpaper;
    private final SquareGlassImageGLWallpaper.BufferParam mBufferParam = new SquareGlassImageGLWallpaper.BufferParam();
    private float mNowScaleX = mBufferParam.normalScaleX;
    private int mRectTex;
    private TextureConfig mTextureConfig = new TextureConfig();

    public SquareGlassGLProgram(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);
        // Normal-map X scale is normalised to a 1080-wide surface; for example, width 1440 gives a
        // rate of 1.333 and mNowScaleX = 0.17 / 1.333 ≈ 0.1275.
        float scaleRateX = 1f * width / 1080;
        mNowScaleX = mBufferParam.normalScaleX / scaleRateX;
    }

    @Override
    public void onDrawFrame() {
        super.onDrawFrame();
        GLES20.glUniform4f(mSquareGlassImageGLWallpaper.uScaleOffset, getNowScale(mScaleX, mBufferParam.scaleX, mReveal), getNowScale(mScaleY, mBufferParam.scaleY, mReveal), mTranslateX, mTranslateY);
        // Dividing by matrix entries 0 and 5, the X and Y diagonal of the 4x4 MVP matrix, cancels
        // the projection's scaling of the normal-map coordinates.
        GLES20.glUniform4f(mSquareGlassImageGLWallpaper.uNormalScale, this.mNowScaleX / this.mMVPMatrix[0], this.mBufferParam.normalScaleY / this.mMVPMatrix[5], 0, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mRectTex);
        // Sampler value 1 matches GL_TEXTURE1 selected above.
        GLES20.glUniform1i(mSquareGlassImageGLWallpaper.uNormal, 1);
    }

    // Uses the animator's scale when set; otherwise derives it from the buffer scale and reveal progress.
    public float getNowScale(float mAnimatorScaleValue, float mBufferScaleValue, float mReveal) {
        // Every call also writes uScaleCenter; since onDrawFrame calls this for X and then Y, the
        // Y call's center is the one left set.
        if (mAnimatorScaleValue != 0.0f) {
            GLES20.glUniform2f(mSquareGlassImageGLWallpaper.uScaleCenter, 0f, 0f);
            return mAnimatorScaleValue;
        }
        if (mReveal != -1) {
            GLES20.glUniform2f(mSquareGlassImageGLWallpaper.uScaleCenter, 0.5f, 0.5f);
            // Reveal 0 gives 1.03 and a returned scale of 1/1.03 ≈ 0.971, while reveal 1 gives 1.0
            // and a scale of 1, so the image grows to full size as reveal rises.
            mBufferScaleValue = mBufferScaleValue + 0.03f - (mReveal * 0.03f);
        } else {
            GLES20.glUniform2f(mSquareGlassImageGLWallpaper.uScaleCenter, 0.5f, 0.5f);
        }
        return 1 / mBufferScaleValue;
    }

    @Override
    protected int getFragmentShader() {
        return R.raw.square_fragment_shader;
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        mSquareGlassImageGLWallpaper = new SquareGlassImageGLWallpaper(this);
        return mSquareGlassImageGLWallpaper;
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        super.onSurfaceCreated(bitmap);
    }
}
