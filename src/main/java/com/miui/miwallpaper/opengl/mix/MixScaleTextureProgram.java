/*
 * Blends two images in one shader pass: the program's bitmap as keyguard and mDstBitmap as
 * desktop, under a mix factor clamped to 0..1 and a shared scale. Each image gets its own UV
 * scale, derived from how its aspect ratio compares with the screen's. updateMixUVLocation
 * recomputes these scales whenever the surface changes. Each draw sends their reciprocals, the mix
 * factor and the reverse flag, and binds the second image on texture unit 1 beside the main one.
 */
package com.miui.miwallpaper.opengl.mix;

import android.graphics.Bitmap;
import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;
import com.miui.miwallpaper.util.ScreenUtils;
import com.miui.wallpaperglassshader.jar.R;

public class MixScaleTextureProgram extends GlassAnimGLProgram {
    private MixScaleTextureGLWallpaper mMixScaleTextureGLWallpaper;
    private Bitmap mDstBitmap;
    private float mMixFactor;
    private float mScale;
    private int mDstTexture;
    private boolean mIsNeedReverse;

    private float keyguardUVScaleX;
    private float keyguardUVScaleY;
    private float desktopUVScaleX;
    private float desktopUVScaleY;

    protected MixScaleTextureProgram() {
        super(null);
    }

    @Override
    public void onSurfaceCreated(Bitmap mBitmap) {
        super.onSurfaceCreated(mBitmap);
        // The second image is uploaded only after the base setup, so it needs a live GL context at
        // that point.
        mDstTexture = loadTexture(mDstBitmap);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);
        // The size passed in is replaced by the full screen rect, so the UV scales below are
        // worked out against the screen rather than the surface.
        mScreenSize = ScreenUtils.getScreenRect(mContext);
        updateMixUVLocation();
    }

    @Override
    protected void glProgramDrawEffectUniform(boolean isDrawToFBO, int textureId, boolean needReverseUV) {
        super.glProgramDrawEffectUniform(isDrawToFBO, textureId, needReverseUV);
        GLES30.glUniform1f(mMixScaleTextureGLWallpaper.uMixFactor, mMixFactor);
        // The shader gets the reciprocal of the stored scale: a scale of 1.25 is sent as 0.8.
        GLES30.glUniform1f(mMixScaleTextureGLWallpaper.uScale, 1.0f / mScale);

        // UV scales are also sent as reciprocals: a stored 1.25 reaches the shader as 0.8.
        GLES30.glUniform1f(mMixScaleTextureGLWallpaper.uKeyguardUVScaleX, 1 / keyguardUVScaleX);
        GLES30.glUniform1f(mMixScaleTextureGLWallpaper.uKeyguardUVScaleY, 1 / keyguardUVScaleY);
        GLES30.glUniform1f(mMixScaleTextureGLWallpaper.uDesktopUVScaleX, 1 / desktopUVScaleX);
        GLES30.glUniform1f(mMixScaleTextureGLWallpaper.uDesktopUVScaleY, 1 / desktopUVScaleY);

        GLES30.glViewport(0, 0, mScreenSize.width(), mScreenSize.height());
        if (mIsNeedReverse) {
            GLES30.glUniform1i(mMixScaleTextureGLWallpaper.uIsNeedReverseUV, 1);
        } else {
            GLES30.glUniform1i(mMixScaleTextureGLWallpaper.uIsNeedReverseUV, 0);
        }

    }

    public void updateMixtextureFactor(float factor) {
        // Clamps the factor before storing it: 1.3 becomes 1 and -0.2 becomes 0.
        mMixFactor = getValidParam(factor);
    }

    public float getValidParam(float factor) {
        return Math.min(Math.max(0, factor), 1);
    }

    protected int getVertexShader() {
        return R.raw.mix_vertex;
    }

    protected int getFragmentShader() {
        return R.raw.mix_fragment;
    }

    public AnimImageGLWallpaper getImageGLWallpaper() {
        mMixScaleTextureGLWallpaper = new MixScaleTextureGLWallpaper(this);
        return mMixScaleTextureGLWallpaper;
    }

    @Override
    public void useTexture(int textureId, boolean needReverseUV) {
        super.useTexture(textureId, needReverseUV);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mDstTexture);
        GLES30.glUniform1i(mMixScaleTextureGLWallpaper.uDstTex, 1);
    }

    public void updateMixUVLocation() {
        // Without both bitmaps, the previous scales are kept.
        if (mBitmap == null || mDstBitmap == null) return;
        float keyguardImageRatio = (float) mBitmap.getWidth() / (float) mBitmap.getHeight();
        float deskTopImageRatio = (float) mDstBitmap.getWidth() / (float) mDstBitmap.getHeight();
        float screenRatio = (float) mScreenSize.width() / (float) mScreenSize.height();

        // Ratios are compared exactly as floats, so only an exact match takes the 1:1 path.
        if (keyguardImageRatio == screenRatio) {
            keyguardUVScaleX = 1.0f;
            keyguardUVScaleY = 1.0f;
        }else if (keyguardImageRatio < screenRatio) {
            float drawedWidth = (mBitmap.getWidth() * 1.0f) / mScreenSize.width();
            float drawedHeight = (mBitmap.getHeight() / drawedWidth) / mScreenSize.height();
            keyguardUVScaleX = 1.0f;
            keyguardUVScaleY = drawedHeight > 0 ? drawedHeight : 1.0f;
        } else {
            float drawedHeight = (mBitmap.getHeight() * 1.0f) / mScreenSize.height();
            float drawedWidth = (mBitmap.getWidth() / drawedHeight) / mScreenSize.width();
            keyguardUVScaleX = drawedWidth > 0 ? drawedWidth : 1.0f;
            keyguardUVScaleY = 1.0f;
        }

        // The same three-way fit is repeated for the desktop image against the same screen ratio.
        if (deskTopImageRatio == screenRatio) {
            desktopUVScaleX = 1.0f;
            desktopUVScaleY = 1.0f;
        }else if (deskTopImageRatio < screenRatio) {
            float drawedWidth = (mDstBitmap.getWidth() * 1.0f) / mScreenSize.width();
            float drawedHeight = (mDstBitmap.getHeight() / drawedWidth) / mScreenSize.height();
            desktopUVScaleX = 1.0f;
            desktopUVScaleY = drawedHeight > 0 ? drawedHeight : 1.0f;
        } else {
            float drawedHeight = (mDstBitmap.getHeight() * 1.0f) / mScreenSize.height();
            float drawedWidth = (mDstBitmap.getWidth() / drawedHeight) / mScreenSize.width();
            desktopUVScaleX = drawedWidth > 0 ? drawedWidth : 1.0f;
            desktopUVScaleY = 1.0f;
        }
    }
}
