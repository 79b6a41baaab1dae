/*
 * Prepares a multi-level blur. Construction builds down-sample, Gaussian and up-sample painters
 * under one glass id, and setFBO builds four down-sampled FBO pairs from the given targets.
 * setRadius turns a radius into a count of down-sampling steps, kept in mSampleCount, plus the
 * squared radius left for the Gaussian painter.
 */
package brisalor.effect;

import com.miui.wallpaperglassshader.jar.R;

import brisalor.effect.blur.DownSamplePainter;
import brisalor.effect.blur.GuassBlurPainter;
import brisalor.effect.blur.UpSamplePainter;
import brisalor.utils.FBO;

public class BlurPainter extends BasePainter {
    private DownSamplePainter downPainter;
    private GuassBlurPainter blurPainter;
    private UpSamplePainter upPainter;

    private volatile FBO mFBO0, mFBO1;
    private volatile int mSampleCount = 0;
    private volatile FBO[][] downFBOViews = new FBO[4][2];

    public BlurPainter(int glassId) {
        super();

        downPainter = new DownSamplePainter(glassId);
        blurPainter = new GuassBlurPainter(glassId);
        upPainter = new UpSamplePainter(glassId);
    }

    @Override
    protected int getFragId() {
        return R.raw.blur;
    }

    /**
     * Safe to call again with new targets: earlier level FBOs are destroyed before new ones are
     * made. Level i is ceil(size / 2^(i+1)), so a width of 1080 gives 540, 270, 135 and 68.
     */
    public void setFBO(FBO fbo0, FBO fbo1) {
        mFBO0 = fbo0;
        mFBO1 = fbo1;

        mFBO0.recordLastViewPort();

        int originWidth = mFBO0.getWidth();
        int originHeight = mFBO1.getHeight();
        int n = 4;
        for (int i = 0; i < downFBOViews.length; i++) {
            if (downFBOViews[i][0] != null) {
                downFBOViews[i][0].destroy();
            }
            if (downFBOViews[i][1] != null) {
                downFBOViews[i][1].destroy();
            }
        }
        for (int i = 0; i < n; i++) {
            float factor = (float)Math.pow(2, i + 1);
            downFBOViews[i][0] = new FBO((int) Math.ceil((double) originWidth / factor), (int) Math.ceil((double) originHeight / factor), false);
            downFBOViews[i][1] = new FBO((int) Math.ceil((double) originWidth / factor), (int) Math.ceil((double) originHeight / factor), false);
        }
    }

    public synchronized void setRadius(float radius) {
        // Clamped to [1, 76]: 400 becomes 76 and 0 becomes 1.
        radius = Math.max(Math.min(ITERATION_MAX, radius), 1.0f);

        radius = getSampleCount(radius);
        blurPainter.getRadiusFromSigma(radius);
    }

    private final int ITERATION_MAX = 76;
    /**
     * Each passing branch divides the squared radius by 64, 16 or 4, subtracts a constant and
     * raises the step count. For 76: 5776 > 400 gives 90.109375 with count 3, which is under
     * 90.25, so the second branch is skipped; it clears 30.25, giving 21.77071875 and count 4.
     */
    private synchronized float getSampleCount(float radius) {
        mSampleCount = 0;

        // Work on the squared radius, reduced once per down-sampling step.
        float radiusSq = radius * radius;
        // A squared radius above 100 uses the higher threshold for the last step.
        float threshold = radiusSq > 100.0f ? 30.25f : 12.599999f;

        if (radiusSq > 400.0f) {
            radiusSq = radiusSq / 64.0f - 0.140625f;
            mSampleCount = 3;
        }
        if (radiusSq >= 90.25f) {
            radiusSq = radiusSq / 16.0f - 0.47265625f;
            mSampleCount = 2;
        }
        if (radiusSq >= threshold) {
            radiusSq = radiusSq / 4.0f - 0.756625f;
            if (mSampleCount >= 1) {
                mSampleCount++;
            } else {
                mSampleCount = 1;
            }
        }

        return radiusSq;
    }
}
