/*
 * Chains three shader passes into one wave effect behind a single GlassAnimGLProgram. Each frame
 * the noise pass renders into its own FBO, and that FBO's texture is handed to the refract pass as
 * its noise input. The refract pass then renders the caller's texture into its own FBO, and the
 * final pass draws that result. Lifecycle calls go to all three passes, while scale and translate
 * go only to the final pass.
 */
package com.miui.miwallpaper.opengl.wave;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.TextureConfig;

public class WaveAnimGLProgram extends GlassAnimGLProgram {
    /**
     * The three passes are created once in the constructor and owned here. Each pass keeps its own
     * shader and FBO.
     */
    private final WaveNoiseAnimGLProgram mWaveNoiseProgram;
    private final WaveFinalAnimGLProgram mWaveFinalProgram;
    private final WaveRefractAnimGLProgram mWaveRefractProgram;

    public WaveAnimGLProgram(Context context) {
        super(context);

        mWaveNoiseProgram = new WaveNoiseAnimGLProgram(context);
        mWaveFinalProgram = new WaveFinalAnimGLProgram(context);
        mWaveRefractProgram = new WaveRefractAnimGLProgram(context);
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        // Stored before the sub-passes are notified, so this object holds the same bitmap they
        // receive.
        mBitmap = bitmap;
        if (mWaveNoiseProgram == null || mWaveFinalProgram == null || mWaveRefractProgram == null) {
            return;
        }

        mWaveFinalProgram.onSurfaceCreated(bitmap);
        mWaveNoiseProgram.onSurfaceCreated(bitmap);
        mWaveRefractProgram.onSurfaceCreated(bitmap);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        if (mWaveNoiseProgram == null || mWaveFinalProgram == null || mWaveRefractProgram == null) {
            return;
        }

        mWaveFinalProgram.onSurfaceChanged(width, height);
        mWaveNoiseProgram.onSurfaceChanged(width, height);
        mWaveRefractProgram.onSurfaceChanged(width, height);
    }

    @Override
    public void setup(Bitmap bitmap, TextureConfig config) {
        if (mWaveNoiseProgram == null || mWaveFinalProgram == null || mWaveRefractProgram == null) {
            return;
        }

        mWaveRefractProgram.setup(bitmap, config);
        mWaveNoiseProgram.setup(bitmap, config);
        mWaveFinalProgram.setup(bitmap, config);
    }

    @Override
    public void useGLProgram() {
        if (mWaveNoiseProgram == null || mWaveFinalProgram == null || mWaveRefractProgram == null) {
            return;
        }

        mWaveFinalProgram.useGLProgram();
        mWaveRefractProgram.useGLProgram();
        mWaveNoiseProgram.useGLProgram();
    }


    @Override
    public void commonDraw(boolean isFlip, int mTextureID, boolean isEnd) {
        if (mWaveNoiseProgram == null || mWaveFinalProgram == null || mWaveRefractProgram == null) {
            return;
        }

        // Noise must be drawn first, because its FBO texture is the input the refract pass samples
        // next.
        mWaveNoiseProgram.onDrawFrameToFBO();

        mWaveRefractProgram.setWaveNoiseTexture(mWaveNoiseProgram.getFBOTexture());
        // The refract pass always gets true for isFlip. The caller's flip flag reaches only the
        // final pass.
        mWaveRefractProgram.commonDraw(true, mTextureID, isEnd);


        // The refract FBO texture takes the place of the caller's texture ID here, and isEnd is
        // forced to true for the final pass.
        mWaveFinalProgram.commonDraw(isFlip, mWaveRefractProgram.getFBOTexture(), true);

    }

    @Override
    public void updateMVPMatrix(int aWidth, int aHeight, Rect rect) {
        if (mWaveNoiseProgram == null || mWaveFinalProgram == null || mWaveRefractProgram == null) {
            return;
        }

        // Only the final pass receives the size and rect. The two passes that render into their
        // own FBOs get setIdentityMVPMatrix instead of being placed by the on-screen rect.
        mWaveRefractProgram.setIdentityMVPMatrix();
        mWaveNoiseProgram.setIdentityMVPMatrix();
        mWaveFinalProgram.updateMVPMatrix(aWidth, aHeight, rect);
    }

    @Override
    public void setScale(float sx, float sy) {
        // Scale and translate are applied only at the final pass, so the noise and refract images
        // are never given them and are moved as a whole.
        if (mWaveFinalProgram == null) return;

        mWaveFinalProgram.setScale(sx, sy);

    }

    @Override
    public void setTranslate(float tx, float ty) {
        if (mWaveFinalProgram == null) return;

        mWaveFinalProgram.setTranslate(tx, ty);
    }
}
