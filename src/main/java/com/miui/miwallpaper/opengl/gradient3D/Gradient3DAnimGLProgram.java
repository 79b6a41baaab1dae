/*
 * Top-level program that feeds the combined blur and 2D noise stage into the 3D noise pass. Each
 * lifecycle call is forwarded to both stages. A draw renders the 2D stage first, then passes its
 * FBO texture into the 3D pass. The caller's MVP matrix applies only to the 3D pass, while the 2D
 * stage stays at identity. The animation setters fan out to the two stages: progress and pattern
 * go to both, and the colour swatch goes only to the 2D stage. setResourceBitmap turns the main
 * colours of two bitmaps into RGB component arrays.
 */
package com.miui.miwallpaper.opengl.gradient3D;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.TextureConfig;

import miuix.mipalette.MiPalette;

public class Gradient3DAnimGLProgram extends GlassAnimGLProgram {

    /**
     * Set by setResourceBitmap. The colour arrays hold the red, green and blue bytes (0..255) of
     * each bitmap's main colour.
     */
    private Bitmap mCurrentBitmap, mTargetBitmap;
    private int[] mCurrentColor, mTargetColor;
    private final Gradient2D_3DAnimGLProgram mGradient2DAnimGLProgram;
    private final Gradient3DNoiseBlurAnimGLProgram mGradient3DNoiseBlurAnimGLProgram;

    public Gradient3DAnimGLProgram(Context context) {
        super(context);
        mGradient2DAnimGLProgram = new Gradient2D_3DAnimGLProgram(context);
        mGradient3DNoiseBlurAnimGLProgram = new Gradient3DNoiseBlurAnimGLProgram(context);
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mGradient2DAnimGLProgram == null || mGradient3DNoiseBlurAnimGLProgram == null) {
            return;
        }
        mGradient2DAnimGLProgram.onSurfaceCreated(bitmap);
        mGradient3DNoiseBlurAnimGLProgram.onSurfaceCreated(bitmap);
    }

    @Override
    public void setup(Bitmap bitmap, TextureConfig textureConfig) {
        if (mGradient2DAnimGLProgram == null || mGradient3DNoiseBlurAnimGLProgram == null) {
            return;
        }
        mGradient2DAnimGLProgram.setup(bitmap, textureConfig);
        mGradient3DNoiseBlurAnimGLProgram.setup(bitmap, textureConfig);
    }

    @Override
    public void useGLProgram() {
        if (mGradient2DAnimGLProgram == null || mGradient3DNoiseBlurAnimGLProgram == null) {
            return;
        }
        mGradient2DAnimGLProgram.useGLProgram();
        mGradient3DNoiseBlurAnimGLProgram.useGLProgram();
    }

    @Override
    public void commonDraw(boolean isFirst, int textureId, boolean isLast) {
        if (mGradient2DAnimGLProgram == null || mGradient3DNoiseBlurAnimGLProgram == null) {
            return;
        }
        // The order matters. The 3D pass samples the 2D stage's FBO texture, so it must draw after
        // that stage. Otherwise it would read what the texture held from the previous frame. The
        // 2D stage is always told isFirst true, and the 3D pass is always told isLast true.
        mGradient2DAnimGLProgram.commonDraw(true, textureId, isLast);
        mGradient3DNoiseBlurAnimGLProgram
                .commonDraw(isFirst, mGradient2DAnimGLProgram.getFBOTexture(), true);
    }

    @Override
    public void updateMVPMatrix(int w, int h, Rect visibleRect) {
        if (mGradient2DAnimGLProgram == null || mGradient3DNoiseBlurAnimGLProgram == null) {
            return;
        }
        // The visible-rect transform is applied only to the final 3D pass. The intermediate 2D
        // image is drawn untransformed into its FBO.
        mGradient3DNoiseBlurAnimGLProgram.updateMVPMatrix(w, h, visibleRect);
        mGradient2DAnimGLProgram.setIdentityMVPMatrix();
    }

    /**
     * Progress and pattern go to both stages, so the two noise layers stay in step.
     */
    public void animateNoiseProgress(float progress) {
        if (mGradient2DAnimGLProgram == null || mGradient3DNoiseBlurAnimGLProgram == null) {
            return;
        }
        mGradient2DAnimGLProgram.animateNoiseProgress(progress);
        mGradient3DNoiseBlurAnimGLProgram.animateNoiseProgress(progress);
    }

    public void animateNoisePattern(float pattern) {
        if (mGradient2DAnimGLProgram == null || mGradient3DNoiseBlurAnimGLProgram == null) {
            return;
        }
        mGradient2DAnimGLProgram.animateNoisePattern(pattern);
        mGradient3DNoiseBlurAnimGLProgram.animateNoisePattern(pattern);
    }

    public void animateNoiseColorSwatch(float colorSwatch) {
        if (mGradient2DAnimGLProgram == null || mGradient3DNoiseBlurAnimGLProgram == null) {
            return;
        }
        // Only the 2D stage receives the swatch factor, because the 3D pass has no swatch setter.
        mGradient2DAnimGLProgram.animateNoiseColorSwatch(colorSwatch);
    }

    public void animateNoiseSameColorSwatch(float colorSwatch) {

    }

    public void setResourceBitmap(Bitmap currentBitmap, Bitmap targetBitmap) {

        mCurrentBitmap = currentBitmap;
        mTargetBitmap = targetBitmap;

        // Each bitmap is reduced to one packed colour int, which the lines below split into bytes.
        int currentColor = MiPalette.getMainColorHSV(mCurrentBitmap);
        int targetColor = MiPalette.getMainColorHSV(mTargetBitmap);

        // These locals shadow the fields. The arrays are filled completely and only then assigned,
        // so the fields never hold a half-filled array.
        int[] mCurrentColor = new int[3];
        int[] mTargetColor = new int[3];

        // The mask is applied before the shift, so the alpha byte is dropped and the sign bit has
        // no effect. For example, 0xFF3378A6 gives [0x33, 0x78, 0xA6] = [51, 120, 166].
        mCurrentColor[0] = (currentColor & 0xFF0000) >> 16;
        mCurrentColor[1] = (currentColor & 0x00FF00) >> 8;
        mCurrentColor[2] = (currentColor & 0x0000FF);

        mTargetColor[0] = (targetColor & 0xFF0000) >> 16;
        mTargetColor[1] = (targetColor & 0x00FF00) >> 8;
        mTargetColor[2] = (targetColor & 0x0000FF);

        this.mCurrentColor = mCurrentColor;
        this.mTargetColor = mTargetColor;
    }
}
