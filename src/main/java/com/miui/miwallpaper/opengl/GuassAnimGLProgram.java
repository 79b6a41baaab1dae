/*
 * Runs a blur pass over the wallpaper image with the blur shader. getRadiusFromSigma turns a sigma
 * into paired sample offsets and weights, stored in mOffset and mWeight, and sets sampleRadius to
 * the number of usable weights. draw copies those offsets into one half of a 16-entry array,
 * chosen by animtag. commonDraw then uploads the uniforms and draws, rendering into the FBO on a
 * first pass and to the bound target otherwise. getImageGLWallpaper must run before drawing,
 * because the uniform handles come from the object it creates, and setFBO decides whether sizes
 * come from the FBO or from the screen.
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;
import android.opengl.GLES30;

import com.miui.wallpaperglassshader.jar.R;

public class GuassAnimGLProgram extends GlassAnimGLProgram {

    /**
     * Optional render target; when null, sizes come from mScreenSize and draw returns 0.
     */
    private FBO mFBO;
    private GuassAnimGLWallpaper mGuassAnimGLWallpaper;

    /**
     * Per-pair weights from getRadiusFromSigma; index 7 is always set to zero.
     */
    private float[] mWeight = new float[8];
    /**
     * Per-pair offsets in texels; index 7 is never written, so it stays 0.
     */
    private float[] mOffset = new float[8];
    /**
     * Number of weights strictly between 0 and 1; volatile so a value written by
     * getRadiusFromSigma is seen by draw on any thread.
     */
    private volatile int sampleRadius = 0;
    /**
     * Offsets uploaded to the shader; draw replaces this with a 16-entry array and fills only one
     * half of it.
     */
    private float[] tempOffset = new float[10];

    public GuassAnimGLProgram(Context context) {
        super(context);
    }

    @Override
    protected int getVertexShader() {
        return R.raw.vertex_shader;
    }

    @Override
    protected int getFragmentShader() {
        return R.raw.blur;
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        // Kept so commonDraw can read its uniform handles; each call replaces the previous object.
        mGuassAnimGLWallpaper = new GuassAnimGLWallpaper(this);
        return mGuassAnimGLWallpaper;
    }

    public void setFBO(FBO fbo) {
        mFBO = fbo;
    }

    public void commonDraw(boolean isfirst, int mode, boolean ispre) {
        // The program must be current first, because glUniform calls write to whichever program is
        // in use.
        useCreateGLProgram();
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glUniformMatrix4fv(mGuassAnimGLWallpaper.uMVPMatrix, 1, false, mMVPMatrix, 0);
        if (mFBO != null) {
            // The shader gets the size of the surface it draws into: the FBO size if one is set,
            // else the screen size.
            GLES30.glUniform1f(mGuassAnimGLWallpaper.in_imageWidth, mFBO.getWidth());
            GLES30.glUniform1f(mGuassAnimGLWallpaper.in_imageHeight, mFBO.getHeight());
        } else {
            GLES30.glUniform1f(mGuassAnimGLWallpaper.in_imageWidth, (float) mScreenSize.width());
            GLES30.glUniform1f(mGuassAnimGLWallpaper.in_imageHeight, (float) mScreenSize.height());
        }

        //模糊内核处理
        GLES30.glUniform1i(mGuassAnimGLWallpaper.sampleCount, sampleRadius);
        // The whole array is uploaded, so the half that draw left unfilled reaches the shader as
        // zeros.
        GLES30.glUniform1fv(mGuassAnimGLWallpaper.in_blurOffset, tempOffset.length, tempOffset, 0);
        GLES30.glUniform1fv(mGuassAnimGLWallpaper.in_blurWeight, mWeight.length, mWeight, 0);
        if (mFBO != null) {
            GLES30.glUniform2f(mGuassAnimGLWallpaper.uResolution, mFBO.getWidth(), mFBO.getHeight());
        } else {
            GLES30.glUniform2f(mGuassAnimGLWallpaper.uResolution, mScreenSize.width(), mScreenSize.height());
        }
        if (isfirst) {
            GLES30.glUniform1i(mGuassAnimGLWallpaper.isNeedReverse, 1);
        } else {
            GLES30.glUniform1i(mGuassAnimGLWallpaper.isNeedReverse, 0);
        }
        useTexture();
        // Binding only around the first pass sends that pass into the FBO texture; other passes
        // draw to whatever target is already bound.
        if (isfirst) {
            if (mFBO != null) {
                mFBO.bind();
            }
        }
        draw();
        if (isfirst) {
            if (mFBO != null) {
                mFBO.unbind();
            }
        }
    }

    public synchronized int draw(int animtag, int mode, boolean ispre, boolean isfirst) {
        // A fresh zeroed array on every call. With sampleRadius 3, animtag 0 fills indices 0 to 2
        // and any other animtag fills 3 to 5; sampleRadius is at most 7, so index 13 is the
        // highest one written.
        tempOffset = new float[16];
        for (int i = 0; i < sampleRadius; i++) {
            if (animtag == 0) {
                tempOffset[i] = mOffset[i];
            } else {
                tempOffset[sampleRadius + i] = mOffset[i];
            }
        }
        commonDraw(isfirst, mode, ispre);
        if (mFBO != null) {
            // Returns the texture the FBO holds after this call.
            return mFBO.getFboTexture();
        } else return 0;
    }

    /**
     * sigma acts as the variance here: each tap is exp(-d*d / (2*sigma)). Synchronized with draw,
     * so a draw never reads offsets and weights halfway through being rewritten.
     */
    public synchronized void getRadiusFromSigma(float sigma) {
        double[] profile = new double[27];
        int i = 0;
        double norm = 1.0 / Math.sqrt(3.141592655 * sigma * 2.0);
        float total = 0.0f;
        do {
            // 27 taps at distances -13 to 13, with the centre at index 13; total is then used to
            // scale them so they sum to 1.
            profile[i] = Math.exp(-1.0 * (i - 13) * (i - 13) * 0.5 / sigma) * norm;
            total = (float) (total + profile[i]);
            ++i;
        } while (i != 27);
        int i2 = 0;
        while (i2 != 27) {
            profile[i2] = profile[i2] * (1.0 / total);
            ++i2;
        }
        // The centre tap is halved because both sides of the symmetric kernel share it, so each
        // side, indices 0 to 12 plus half the centre, sums to 0.5.
        profile[13] = profile[13] * 0.5;
        // Each pair of adjacent taps becomes one sample placed between them by their weight ratio,
        // so one linear texture fetch reads both taps; equal weights at 10 and 11 give offset 2 +
        // 0.5 = 2.5.
        double light0_o = profile[12] / (profile[12] + profile[13]);
        double light1_s;
        double light1_o;
        // A pair whose combined weight is under 0.002 is dropped, with zero weight and zero
        // offset.
        if (profile[10] + profile[11] < 0.002) {
            light1_s = 0;
            light1_o = 0;
        } else {
            light1_o = 2.0 + (profile[10] / (profile[11] + profile[10]));
            light1_s = profile[11] + profile[10];
        }
        double light2_s;
        double light2_o;
        if (profile[8] + profile[9] < 0.002) {
            light2_s = 0;
            light2_o = 0;
        } else {
            light2_o = 4.0 + (profile[8] / (profile[9] + profile[8]));
            light2_s = profile[8] + profile[9];
        }
        double light3_s;
        double light3_o;
        if (profile[6] + profile[7] < 0.002) {
            light3_s = 0;
            light3_o = 0;
        } else {
            light3_o = 6.0 + (profile[6] / (profile[6] + profile[7]));
            light3_s = profile[6] + profile[7];
        }
        double light4_s;
        double light4_o;
        if (profile[4] + profile[5] < 0.002) {
            light4_s = 0;
            light4_o = 0;
        } else {
            light4_o = 8.0 + (profile[4] / (profile[4] + profile[5]));
            light4_s = profile[4] + profile[5];
        }
        double light5_s;
        double light5_o;
        if (profile[2] + profile[3] < 0.002) {
            light5_s = 0;
            light5_o = 0;
        } else {
            light5_o = 10.0 + (profile[2] / (profile[2] + profile[3]));
            light5_s = profile[2] + profile[3];
        }
        double light6_s;
        double light6_o;
        if (profile[0] + profile[1] < 0.002) {
            light6_s = 0;
            light6_o = 0;
        } else {
            light6_s = profile[0] + profile[1];
            light6_o = 12.0 + (profile[0] / (profile[0] + profile[1]));
        }

        // The centre sample takes whatever the other pairs leave of 0.5, so the weight of dropped
        // pairs moves onto it.
        double light0_s = 0.5 - (light1_s + light2_s + light3_s + light4_s + light5_s + light6_s);
        mOffset[0] = (float) light0_o;
        mOffset[1] = (float) light1_o;
        mOffset[2] = (float) light2_o;
        mOffset[3] = (float) light3_o;
        mOffset[4] = (float) light4_o;
        mOffset[5] = (float) light5_o;
        mOffset[6] = (float) light6_o;
        mWeight[0] = (float) light0_s;
        mWeight[1] = (float) light1_s;
        mWeight[2] = (float) light2_s;
        mWeight[3] = (float) light3_s;
        mWeight[4] = (float) light4_s;
        mWeight[5] = (float) light5_s;
        mWeight[6] = (float) light6_s;
        mWeight[7] = 0.0f;
        int sampleRadius = 0;
        int realSampleRadius = 1;
        for (i2 = 0; i2 < 8; i2++) {
            // Counts weights strictly between 0 and 1 and zeroes the rest; mWeight[7] is zero, so
            // the count is at most 7.
            if (mWeight[i2] > 0.0f && mWeight[i2] < 1.0f) {
                sampleRadius += 1;
            } else {
                mWeight[i2] = 0.0f;
            }
            if (realSampleRadius < (int) (1.0f + mOffset[i2])) {
                realSampleRadius = 1 + (int) mOffset[i2];
            }
        }
        this.sampleRadius = sampleRadius;
    }

    @Override
    public void disposeTexture() {
        super.disposeTexture();
        // Also frees the FBO after the base class frees its textures.
        if (mFBO != null) {
            mFBO.destroy();
        }
    }
}
