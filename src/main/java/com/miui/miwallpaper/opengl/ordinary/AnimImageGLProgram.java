/*
 * Uploads a bitmap as a GL texture, through setup or through makeFrosting for a shrunken copy. It
 * also keeps an MVP matrix and reveal, scale and translation values. onDrawFrame binds the
 * program, writes these values as uniforms and draws the texture. The volatile values may be set
 * from another thread and are read at draw time. Texture loading, deletion and drawing issue GL
 * calls, so they need the current GL context.
 */
package com.miui.miwallpaper.opengl.ordinary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.miui.miwallpaper.opengl.ImageGLProgram;
import com.miui.miwallpaper.opengl.TextureConfig;

/**
 * An ImageGLProgram that draws the wallpaper texture with a reveal value, a scale and a
 * translation, through an MVP matrix that fits the wallpaper into the visible surface.
 */
public class AnimImageGLProgram extends ImageGLProgram {

    /**
     * Written to uReveal on every frame; it is 1 unless a caller changes it.
     */
    public volatile float mRevealValue = 1f;
    public volatile boolean mIsTurnOnBlur;
    public int mGlassId;
    public volatile float mScaleX = 1f;
    public volatile float mScaleY = 1f;
    public volatile float mTranslateX;
    public volatile float mTranslateY;
    /**
     * getMVPMatrix returns this array itself, so callers see and can change the live matrix.
     */
    public final float[] mMVPMatrix = new float[16];
    protected Bitmap mBitmap;
    protected int mTextureID;

    public AnimImageGLProgram(Context context) {
        super(context);
        Matrix.setIdentityM(mMVPMatrix, 0);
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        return new AnimImageGLWallpaper(this);
    }

    protected AnimImageGLWallpaper wallpaper() {
        return (AnimImageGLWallpaper) mImageGLWallpaper;
    }

    /** Loads source as the texture to draw. */
    public void setup(Bitmap source, TextureConfig config) {
        mBitmap = source;
        // Drops the previous texture before loading the new one, so only one texture id is held at
        // a time.
        deleteTexture(mTextureID);
        mTextureID = loadTexture(source, config);
        setUpUniformAndAttr();
    }

    /**
     * Loads source as a frosted texture: scaled down by the blur radius before upload, so
     * linear sampling spreads each texel.
     */
    public void makeFrosting(Bitmap source, float blurRadius) {
        if (source == null) {
            return;
        }
        // The factor is never below 1, so the bitmap is never enlarged: a radius of 24 gives 6,
        // and a radius of 2 gives max(1, 0.5) = 1.
        float factor = Math.max(1f, blurRadius / 4f);
        // Each side stays at least 1 pixel; for example, 1080x2400 at a factor of 6 becomes
        // 180x400, with filtering on.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, (int) (source.getWidth() / factor)),
                Math.max(1, (int) (source.getHeight() / factor)), true);
        setup(small, new TextureConfig());
    }

    /**
     * Only remembers the bitmap; no texture is loaded here.
     */
    public void onSurfaceCreated(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void onSurfaceChanged(int width, int height) {
        GLES30.glViewport(0, 0, width, height);
    }

    /**
     * Fits the wallpaper (rawSurfaceFrame) into the visible width and height, centred, keeping its
     * aspect ratio.
     */
    public void updateMVPMatrix(int visibleWidth, int visibleHeight, Rect rawSurfaceFrame) {
        Matrix.setIdentityM(mMVPMatrix, 0);
        // A non-positive view size, or a null or empty frame, leaves the identity matrix, so the
        // texture fills the viewport as is.
        if (visibleWidth <= 0 || visibleHeight <= 0 || rawSurfaceFrame == null
                || rawSurfaceFrame.width() <= 0 || rawSurfaceFrame.height() <= 0) {
            return;
        }
        float frameRatio = (float) rawSurfaceFrame.width() / rawSurfaceFrame.height();
        float visibleRatio = (float) visibleWidth / visibleHeight;
        // The relatively longer axis is scaled by the ratio of the two ratios; for example, a
        // 2000x1000 frame (2.0) in a 1000x2000 view (0.5) scales x by 4.
        if (frameRatio > visibleRatio) {
            Matrix.scaleM(mMVPMatrix, 0, frameRatio / visibleRatio, 1f, 1f);
        } else {
            // This branch scales y; for example, a 1000x2000 frame (0.5) in a 1000x1000 view (1.0)
            // scales y by 2. Equal ratios give a scale of 1.
            Matrix.scaleM(mMVPMatrix, 0, 1f, visibleRatio / frameRatio, 1f);
        }
    }

    public void setIdentityMVPMatrix() {
        Matrix.setIdentityM(mMVPMatrix, 0);
    }

    public float[] getMVPMatrix() {
        return mMVPMatrix;
    }

    public void setTranslate(float dx, float dy) {
        mTranslateX = dx;
        mTranslateY = dy;
    }

    public void setScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    public void onDrawFrame() {
        // The program has to be bound first, because glUniform calls write to the program in use.
        useCreateGLProgram();
        AnimImageGLWallpaper wallpaper = wallpaper();
        // Without a wallpaper object there are no uniform locations or geometry, so the frame is
        // skipped.
        if (wallpaper == null) {
            return;
        }
        GLES30.glUniformMatrix4fv(wallpaper.uMVPMatrix, 1, false, mMVPMatrix, 0);
        GLES30.glUniform1f(wallpaper.uReveal, mRevealValue);
        // A zero or negative scale is sent as 1, so the image is never collapsed or mirrored;
        // translations pass through unchanged.
        GLES30.glUniform4f(wallpaper.uScaleOffset, mScaleX <= 0 ? 1 : mScaleX, mScaleY <= 0 ? 1 : mScaleY,
                mTranslateX, mTranslateY);
        wallpaper.useTexture(mTextureID);
        wallpaper.draw();
    }

    public void disposeTexture() {
        disposeMainTexture();
    }

    /**
     * Resets the id to 0, so the next setup deletes 0 rather than a texture that is already freed.
     */
    public void disposeMainTexture() {
        deleteTexture(mTextureID);
        mTextureID = 0;
    }
}
