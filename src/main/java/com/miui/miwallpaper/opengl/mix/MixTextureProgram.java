/*
 * Combines a mix pass and a blur pass behind one program interface. IS_HIGH_END decides whether
 * the blur stage takes part. Setup and surface calls go to each sub-program that exists, blur
 * first. On high-end draws the mix is rendered to its framebuffer and the blur pass then draws
 * from that texture; otherwise the mix draws directly. disposeTexture releases and nulls both,
 * after which every delegating method does nothing.
 */
package com.miui.miwallpaper.opengl.mix;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.TextureConfig;
import com.miui.miwallpaper.opengl.guass.BlurGlassAnimGLProgram;

public class MixTextureProgram extends GlassAnimGLProgram {

    private MixScaleTextureProgram mMixScaleGLPorgram;
    private BlurGlassAnimGLProgram mBlurGlassAnimGLProgram;
    /**
     * Every blur call checks this flag, so when it is false the blur program is never set up,
     * drawn or given a radius.
     */
    private boolean IS_HIGH_END;


    protected MixTextureProgram() {
        super(null);
    }

    public void useGLProgram() {
        if (mMixScaleGLPorgram != null) {
            mMixScaleGLPorgram.useGLProgram();
        }
        if (mBlurGlassAnimGLProgram != null && IS_HIGH_END) {
            mBlurGlassAnimGLProgram.useGLProgram();
        }
    }

    @Override
    public void setup(Bitmap mBitmap, TextureConfig textureConfig) {
        if(mBlurGlassAnimGLProgram != null && IS_HIGH_END) {
            mBlurGlassAnimGLProgram.setup(mBitmap, textureConfig);
        }
        if (mMixScaleGLPorgram != null) {
            mMixScaleGLPorgram.setup(mBitmap, textureConfig);
        }
    }

    @Override
    public void onSurfaceCreated(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
        if (mBlurGlassAnimGLProgram != null && IS_HIGH_END) {
            mBlurGlassAnimGLProgram.onSurfaceCreated(mBitmap);
            // The radius starts at 0 on each surface creation, before any animation update
            // arrives.
            mBlurGlassAnimGLProgram.setRadius(0);
        }
        if (mMixScaleGLPorgram != null) {
            mMixScaleGLPorgram.onSurfaceCreated(mBitmap);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        if (mBlurGlassAnimGLProgram != null && IS_HIGH_END) {
            mBlurGlassAnimGLProgram.onSurfaceChanged(width, height);
        }
        if (mMixScaleGLPorgram != null) {
            mMixScaleGLPorgram.onSurfaceChanged(width, height);
        }
    }

    /**
     * Synchronized so that a mix factor and its paired radius are applied together when listener
     * callbacks arrive from another thread. Nothing changes unless both sub-programs exist.
     */
    public synchronized void updateMixtextureStatus(float value, float radius, boolean isUpdateByPointerMotion) {
        if (mMixScaleGLPorgram != null && mBlurGlassAnimGLProgram != null)  {
            mMixScaleGLPorgram.updateMixtextureFactor(value);
            if (IS_HIGH_END) {
                mBlurGlassAnimGLProgram.setRadius(radius);
            }
        }
    }

    @Override
    public void commonDraw(boolean isDrawToFBO, int textureId, boolean needReverseUV) {
        // Both sub-programs must exist, even on the path that draws only the mix.
        if (mMixScaleGLPorgram != null && mBlurGlassAnimGLProgram != null) {
            if (IS_HIGH_END) {
                // The mix output must reach the framebuffer before the blur pass reads it as
                // input.
                mMixScaleGLPorgram.onDrawFrameToFBO();
                // UV reversal is forced on when reading the mix framebuffer texture, whatever the
                // caller asked for.
                mBlurGlassAnimGLProgram.commonDraw(isDrawToFBO, mMixScaleGLPorgram.getFBOTexture(), true);
            } else {
                mMixScaleGLPorgram.commonDraw(isDrawToFBO, textureId, needReverseUV);
            }
        }
    }

    @Override
    public void updateMVPMatrix(int viewWidth, int viewHeight, Rect offsets) {
        if (mMixScaleGLPorgram != null && mBlurGlassAnimGLProgram != null) {
            mMixScaleGLPorgram.updateMVPMatrix(viewWidth, viewHeight, offsets);
            mBlurGlassAnimGLProgram.updateMVPMatrix(viewWidth, viewHeight, offsets);
        }
    }

    @Override
    public void disposeTexture() {
        // Each sub-program is nulled after release, so a second dispose call, or any later
        // delegating call, does nothing.
        if (mMixScaleGLPorgram != null) {
            mMixScaleGLPorgram.disposeTexture();
            mMixScaleGLPorgram = null;
        }

        if (mBlurGlassAnimGLProgram != null) {
            mBlurGlassAnimGLProgram.disposeTexture();
            mBlurGlassAnimGLProgram = null;
        }
    }

}
