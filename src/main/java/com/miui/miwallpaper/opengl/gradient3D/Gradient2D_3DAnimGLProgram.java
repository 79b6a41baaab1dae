/*
 * Chains a blur pass and the 2D noise gradient pass into a single program. Every lifecycle call is
 * forwarded to both child programs. A draw renders the blur first, then passes the blur's FBO
 * texture as the input of the noise pass. The noise pass's FBO texture is reported as this
 * program's output, so an outer program can use it as input to a further stage. The noise
 * animation setters go only to the noise pass.
 */
package com.miui.miwallpaper.opengl.gradient3D;

import android.content.Context;
import android.graphics.Bitmap;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.TextureConfig;
import com.miui.miwallpaper.opengl.guass.BlurGlassAnimGLProgram;

public class Gradient2D_3DAnimGLProgram extends GlassAnimGLProgram {

    private Gradient2DNoiseBlurAnimGLProgram mGradient2DNoiseAnimGLProgram;
    private BlurGlassAnimGLProgram mBlurAnimGLProgram;

    public Gradient2D_3DAnimGLProgram(Context context) {
        super(context);
        mBlurAnimGLProgram = new BlurGlassAnimGLProgram(context, 0, 0, true);
        mGradient2DNoiseAnimGLProgram = new Gradient2DNoiseBlurAnimGLProgram(context);
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        // The bitmap is recorded even when the forwarding below is skipped.
        mBitmap = bitmap;
        if (mBlurAnimGLProgram == null || mGradient2DNoiseAnimGLProgram == null) {
            return;
        }
        mBlurAnimGLProgram.onSurfaceCreated(bitmap);
        // The blur radius is set once, right after the blur surface has been created.
        mBlurAnimGLProgram.setRadius(76.0f);
        mGradient2DNoiseAnimGLProgram.onSurfaceCreated(bitmap);
    }

    @Override
    public void setup(Bitmap bitmap, TextureConfig textureConfig) {
        if (mBlurAnimGLProgram == null || mGradient2DNoiseAnimGLProgram == null) {
            return;
        }
        mBlurAnimGLProgram.setup(bitmap, textureConfig);
        mGradient2DNoiseAnimGLProgram.setup(bitmap, textureConfig);
    }

    @Override
    public void useGLProgram() {
        if (mBlurAnimGLProgram == null || mGradient2DNoiseAnimGLProgram == null) {
            return;
        }
        mBlurAnimGLProgram.useGLProgram();
        mGradient2DNoiseAnimGLProgram.useGLProgram();
    }

    @Override
    public void onSurfaceChanged(int w, int h) {
        if (mGradient2DNoiseAnimGLProgram == null || mBlurAnimGLProgram == null) {
            return;
        }
        mBlurAnimGLProgram.onSurfaceChanged(w, h);
        mGradient2DNoiseAnimGLProgram.onSurfaceChanged(w, h);
    }

    @Override
    public int getFBOTexture() {
        // Returns the noise pass's texture, because that pass renders last. Without a noise child
        // it returns 0, which GL treats as no texture.
        if (mGradient2DNoiseAnimGLProgram != null) {
            return mGradient2DNoiseAnimGLProgram.getFBOTexture();
        }
        return 0;
    }

    @Override
    public void commonDraw(boolean isFirst, int textureId, boolean isLast) {
        if (mBlurAnimGLProgram == null || mGradient2DNoiseAnimGLProgram == null) {
            return;
        }
        // The blur must draw before the noise pass, because the noise pass samples the blur FBO.
        // The blur always gets isFirst true and the caller's isLast. The noise pass gets the
        // caller's isFirst and always isLast true. For example, commonDraw(false, 5, false)
        // becomes blur.commonDraw(true, 5, false), then noise.commonDraw(false, blurTex, true).
        mBlurAnimGLProgram.commonDraw(true, textureId, isLast);
        mGradient2DNoiseAnimGLProgram.commonDraw(isFirst, mBlurAnimGLProgram.getFBOTexture(), true);
    }

    @Override
    public void setIdentityMVPMatrix() {
        if (mGradient2DNoiseAnimGLProgram == null || mBlurAnimGLProgram == null) {
            return;
        }
        // Both children are given an identity transform.
        mGradient2DNoiseAnimGLProgram.setIdentityMVPMatrix();
        mBlurAnimGLProgram.setIdentityMVPMatrix();
    }

    /**
     * Only the noise pass receives this, because the blur child has no noise parameters.
     */
    public void animateNoiseProgress(float progress) {
        if (mGradient2DNoiseAnimGLProgram == null) {
            return;
        }
        mGradient2DNoiseAnimGLProgram.animateNoiseProgress(progress);
    }

    public void animateNoisePattern(float pattern) {
        if (mGradient2DNoiseAnimGLProgram == null) {
            return;
        }
        mGradient2DNoiseAnimGLProgram.animateNoisePattern(pattern);
    }

    public void animateNoiseColorSwatch(float colorSwatchFactor) {
        if (mGradient2DNoiseAnimGLProgram == null) {
            return;
        }
        mGradient2DNoiseAnimGLProgram.animateNoiseColorSwatch(colorSwatchFactor);
    }
}
