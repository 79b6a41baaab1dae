/*
 * Wraps an animator and the bitmap it shows, and forwards the GL surface callbacks to it. The
 * expected order is onSurfaceCreated, which makes the program and sets the animator up with the
 * bitmap, then onSurfaceChanged for the matrix, then onDrawFrame once per frame. release frees the
 * texture at the end. Scale and translation changes call refresh on the animator right away.
 */
package com.miui.miwallpaper.opengl;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.miui.miwallpaper.opengl.ordinary.AnimatorProgram;

/**
 * Draws a wallpaper bitmap through an effect's animator on a GL surface (a TextureView's). The
 * init fields keep the view matrix the effect started from; GlassShaderUtils scales and moves the
 * effect relative to it.
 */
public class GlassRenderer {

    public float initTranslateX;
    public float initTranslateY;
    public float initScaleXI = 1f;
    public float initScaleYI = 1f;
    /** The horizontal stretch of the wallpaper that the effect starts from (1: none). */
    public float nowInitScaleX = 1f;

    protected final AnimatorProgram mAnimator;
    protected final Bitmap mBitmap;

    public GlassRenderer(AnimatorProgram animator, Bitmap bitmap) {
        mAnimator = animator;
        mBitmap = bitmap;
    }

    /** nowInitScaleX on a screen screenWidth px wide. */
    public float getCurrentInitScaleX(int screenWidth) {
        return nowInitScaleX;
    }

    public AnimatorProgram getAnimator() {
        return mAnimator;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** The MVP matrix that fits bitmap into a width x height surface. */
    public float[] getMatrix(Bitmap bitmap, int width, int height) {
        return mAnimator.getMatrix(bitmap, width, height);
    }

    public void setScale(float scaleX, float scaleY) {
        mAnimator.setScale(scaleX, scaleY);
        mAnimator.refresh();
    }

    public void setTranslate(float dx, float dy) {
        mAnimator.setTranslate(dx, dy);
        mAnimator.refresh();
    }

    public void onSurfaceCreated() {
        // The program is made current before the animator is set up with the bitmap, so the setup
        // runs against this program.
        mAnimator.useGLProgram();
        mAnimator.onSurfaceCreated(mBitmap);
        mAnimator.setup(mBitmap, new TextureConfig());
    }

    public void onSurfaceChanged(int width, int height) {
        // Passes the bitmap's bounds so the matrix can fit the bitmap to the surface; without a
        // bitmap, null is passed.
        mAnimator.updateMVPMatrix(width, height,
                mBitmap == null ? null : new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()));
    }

    public void onDrawFrame() {
        mAnimator.onDrawFrame();
    }

    public void release() {
        mAnimator.disposeTexture();
    }
}
