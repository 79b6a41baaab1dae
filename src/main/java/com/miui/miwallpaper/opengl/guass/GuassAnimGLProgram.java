/*
 * Runs one blur pass with precomputed Gaussian taps. getRadiusFromSigma turns sigma into up to
 * seven offset and weight pairs. draw(stage, …) places those offsets in one of two halves of a
 * 16-float array, chosen by stage. commonDraw uploads the image size, tap count, offsets and
 * weights, then draws, rendering into the FBO on first passes when one is set. getRadiusFromSigma
 * and draw both lock the instance, so the weights cannot be rebuilt partway through draw's offset
 * copy.
 */
package com.miui.miwallpaper.opengl.guass;

import android.content.Context;
import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;
import com.miui.wallpaperglassshader.jar.R;

import brisalor.utils.FBO;

public class GuassAnimGLProgram extends GlassAnimGLProgram {

    private GuassAnimGLWallpaper mGuassAnimGLWallpaper;
    private FBO mFBO1;
    /**
     * Slot 0 holds the centre weight, slots 1 to 6 hold the merged pair weights, and slot 7 is
     * always 0.
     */
    private float[] mWeight = new float[8];
    private float[] mOffset = new float[8];
    /**
     * This counts the weights that fall strictly between 0 and 1 after getRadiusFromSigma. It is
     * sent to the shader as sampleCount and bounds the offset copy in draw.
     */
    private volatile int sampleRadius = 0;
    /**
     * draw replaces this with a fresh 16-float array on every call.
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
        mGuassAnimGLWallpaper = new GuassAnimGLWallpaper(this);
        return mGuassAnimGLWallpaper;
    }

    public void setFBO(FBO mFBO1) {
        this.mFBO1 = mFBO1;
    }

    @Override
    protected void glProgramDrawEffectUniform(boolean first, int textureID, boolean isFinal) {
        // Through this hook, the same blur size, tap count, offsets and weights that commonDraw
        // uploads are also set.
        super.glProgramDrawEffectUniform(first, textureID, isFinal);
        if (mFBO1 != null) {
            GLES30.glUniform1f(mGuassAnimGLWallpaper.in_imageWidth, mFBO1.getWidth());
            GLES30.glUniform1f(mGuassAnimGLWallpaper.in_imageHeight, mFBO1.getHeight());
        } else {
            GLES30.glUniform1f(mGuassAnimGLWallpaper.in_imageWidth, mScreenSize.width());
            GLES30.glUniform1f(mGuassAnimGLWallpaper.in_imageHeight, mScreenSize.height());
        }
        GLES30.glUniform1i(mGuassAnimGLWallpaper.sampleCount, sampleRadius);
        GLES30.glUniform1fv(mGuassAnimGLWallpaper.in_blurOffset, tempOffset.length, tempOffset, 0);
        GLES30.glUniform1fv(mGuassAnimGLWallpaper.in_blurWeight, mWeight.length, mWeight, 0);
    }


    @Override
    public void commonDraw(boolean first, int textureID, boolean isFinal) {
        useCreateGLProgram();//使用着色器之前，必须调用glUseProgram
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glUniformMatrix4fv(mGuassAnimGLWallpaper.uMVPMatrix, 1, false, mMVPMatrix, 0);
        // The image size is the FBO size when drawing offscreen and the screen size otherwise.
        if (mFBO1 != null) {
            GLES30.glUniform1f(mGuassAnimGLWallpaper.in_imageWidth, mFBO1.getWidth());
            GLES30.glUniform1f(mGuassAnimGLWallpaper.in_imageHeight, mFBO1.getHeight());
        } else {
            GLES30.glUniform1f(mGuassAnimGLWallpaper.in_imageWidth, mScreenSize.width());
            GLES30.glUniform1f(mGuassAnimGLWallpaper.in_imageHeight, mScreenSize.height());
        }
        GLES30.glUniform1i(mGuassAnimGLWallpaper.sampleCount, sampleRadius);
        GLES30.glUniform1fv(mGuassAnimGLWallpaper.in_blurOffset, tempOffset.length, tempOffset, 0);
        GLES30.glUniform1fv(mGuassAnimGLWallpaper.in_blurWeight, mWeight.length, mWeight, 0);
        if (mFBO1 != null) {
            GLES30.glUniform2f(mGuassAnimGLWallpaper.uResolution, mFBO1.getWidth(), mFBO1.getHeight());
        } else {
            GLES30.glUniform2f(mGuassAnimGLWallpaper.uResolution, mScreenSize.width(), mScreenSize.height());
        }
        // Any first pass sets the reverse flag.
        if (first) {
            GLES30.glUniform1i(mGuassAnimGLWallpaper.uIsNeedReverse, 1);
        } else {
            GLES30.glUniform1i(mGuassAnimGLWallpaper.uIsNeedReverse, 0);
        }
        int myTextureID = textureID;
        useTexture(myTextureID, false);
        // The FBO is bound only around this pass's draw(), so later passes read its texture rather
        // than draw into it.
        if (first) {
            if (mFBO1 != null) {
                mFBO1.bind();// bind FBO first
            }
        }
        draw();
        if (first) {
            if (mFBO1 != null) {
                mFBO1.unbind();
            }
        }
    }

    public synchronized int draw(int stage, int textureID, boolean isRefresh, boolean isFinal) {

        // A new zeroed array keeps a previous stage's slots from carrying over. Stage 0 fills
        // slots 0 to n-1, and other stages fill n to 2n-1; with sampleRadius 4 and stage 1,
        // offsets land in slots 4 to 7 while 0 to 3 stay 0.
        tempOffset = new float[16];
        for (int i = 0; i < sampleRadius; ++i) {
            if (stage == 0) {
                tempOffset[i] = mOffset[i];
            } else {
                tempOffset[i + sampleRadius] = mOffset[i];
            }
        }
        commonDraw(isFinal, textureID, isRefresh);

        // The result is the FBO texture, or 0 when no FBO is set.
        if (mFBO1 != null) {
            return mFBO1.getFboTexture();
        }
        return 0;
    }

    public synchronized void getRadiusFromSigma(float sigma) {
        // There are 27 taps centred on index 13, covering distances -13 to +13.
        double[] gaussCurve = new double[27];
        double sigma2 = sigma;
        // The argument is used directly as the variance term: weight(x) = exp(-x²/(2·sigma)) /
        // sqrt(2π·sigma).
        double base = 1.0 / Math.sqrt(3.141592655 * sigma2 * 2.0);
        int i = 0;
        float sigma_new = 0.0f;
        do {
            double II = i - 13;
            sigma_new = (float) (sigma_new + (gaussCurve[i] = Math.exp(-1.0 * II * II * 0.5 / sigma2) * base));
        } while (++i != 27);

        // Dividing by the sum makes the 27 weights add up to 1, even though the curve is cut off
        // at ±13.
        for (int _i = 0; _i != 27; _i++) {
            gaussCurve[_i] = 1.0 / sigma_new * gaussCurve[_i];
        }

        // Merge neighbouring taps in pairs so that one linear-filtered fetch covers two weights
        double center = gaussCurve[13] *= 0.5;
        // Only indices 0 to 13 are read. Once the centre is halved, they sum to exactly 0.5,
        // because the curve is symmetric.
        double inner1 = gaussCurve[11];
        double outer1 = gaussCurve[10];
        double weight1 = inner1 + outer1;
        double next = gaussCurve[12];
        // This is the neighbour's share of the centre pair; for example, a halved centre of 0.1
        // and g[12] of 0.1 give offset 0.5.
        double offset0 = next / (center + next);
        double offset1;
        // Pairs summing below 0.002 get offset and weight 0. Otherwise, the offset lies between 2
        // and 3, pulled outward by the outer tap's share: outer 0.03 and inner 0.05 give 2.375
        // with weight 0.08.
        if (outer1 + inner1 < 0.002) {
            offset1 = 0.0;
            weight1 = 0.0;
        } else {
            offset1 = outer1 / (inner1 + outer1) + 2.0;
        }

        // The same rule applies to distances 4-5, 6-7, 8-9, 10-11 and 12-13, with base offsets 4,
        // 6, 8, 10 and 12.
        double outer2 = gaussCurve[8];
        double inner2 = gaussCurve[9];
        double weight2;
        double offset2;
        if (outer2 + inner2 < 0.002) {
            offset2 = 0.0;
            weight2 = 0.0;
        } else {
            offset2 = outer2 / (inner2 + outer2) + 4.0;
            weight2 = outer2 + inner2;
        }

        double outer3 = gaussCurve[6];
        double inner3 = gaussCurve[7];
        double offset3;
        double weight3;
        if (outer3 + inner3 < 0.002) {
            weight3 = 0.0;
            offset3 = 0.0;
        } else {
            offset3 = outer3 / (outer3 + inner3) + 6.0;
            weight3 = outer3 + inner3;
        }

        double outer4 = gaussCurve[4];
        double inner4 = gaussCurve[5];
        double weight4;
        double offset4;
        if (outer4 + inner4 < 0.002) {
            weight4 = 0.0;
            offset4 = 0.0;
        } else {
            offset4 = outer4 / (outer4 + inner4) + 8.0;
            weight4 = outer4 + inner4;
        }

        double outer5 = gaussCurve[2];
        double inner5 = gaussCurve[3];
        double weight5;
        double offset5;
        if (outer5 + inner5 < 0.002) {
            weight5 = 0.0;
            offset5 = 0.0;
        } else {
            offset5 = outer5 / (outer5 + inner5) + 10.0;
            weight5 = outer5 + inner5;
        }

        double outer6 = gaussCurve[0];
        double inner6 = gaussCurve[1];
        double offset6;
        double weight6;
        if (outer6 + inner6 < 0.002) {
            weight6 = 0.0;
            offset6 = 0.0;
        } else {
            weight6 = outer6 + inner6;
            offset6 = outer6 / (outer6 + inner6) + 12.0;
        }

        // The centre weight takes whatever the six pairs leave of the one-sided total of 0.5,
        // which is the halved centre plus g[12].
        double linearWeight0 = 0.5 - (weight1 + weight2 + weight3 + weight4 + weight5 + weight6);
        mOffset[0] = (float) offset0;
        mOffset[1] = (float) offset1;
        mOffset[2] = (float) offset2;
        mOffset[3] = (float) offset3;
        mOffset[4] = (float) offset4;
        mOffset[5] = (float) offset5;
        mOffset[6] = (float) offset6;
        int validCount = 0;
        mWeight[0] = (float) linearWeight0;
        mWeight[1] = (float) weight1;
        mWeight[2] = (float) weight2;
        mWeight[3] = (float) weight3;
        mWeight[4] = (float) weight4;
        mWeight[5] = (float) weight5;
        mWeight[6] = (float) weight6;
        mWeight[7] = 0.0f;
        int i1 = 1;
        // Any weight not strictly inside (0, 1) is zeroed and not counted. Because slot 7 is
        // always 0, at most seven weights survive.
        for (int s0 = 0; s0 < 8; s0++) {
            float weight = mWeight[s0];
            if (weight > 0.0f && weight < 1.0f) {
                validCount++;
            } else {
                mWeight[s0] = 0.0f;
            }

            float offset = mOffset[s0];
            if (i1 < (int) (1.0f + offset)) {
                i1 = ((int) offset) + 1;
            }
        }
        // The count is published last, after all offsets and weights are written.
        sampleRadius = validCount;
    }

    @Override
    public void disposeTexture() {
        super.disposeTexture();
        if (mFBO1 != null) {
            mFBO1.destroy();
        }
    }

}
