/*
 * Painter for the R.raw.blur fragment that also turns a sigma into Gaussian sample weights and
 * offsets. getRadiusFromSigma fills mWeight, mOffset and sampleRadius under a lock. Its output
 * describes one side of a symmetric kernel.
 */
package brisalor.effect.blur;

import com.miui.wallpaperglassshader.jar.R;

import brisalor.effect.BasePainter;

public class GuassBlurPainter extends BasePainter {

    @Override
    protected int getFragId() {
        return R.raw.blur;
    }

    public GuassBlurPainter(int sampleNum) {
        super(sampleNum, false);
    }

    /**
     * Slot 0 is the centre weight and slots 1 to 6 are merged tap pairs. Slot 7 is always zero.
     */
    private float[] mWeight = new float[8];
    private float[] mOffset = new float[8];
    /**
     * Holds the count of nonzero weights, at most 7. It is volatile so a thread that does not take
     * the lock still reads the latest count.
     */
    private volatile int sampleRadius = 0;

    /**
     * Worked example for sigma 1: the normalised taps are about 0.399 at the centre, 0.242, 0.054,
     * 0.0044 and 0.00013. Offsets come out as 0.548 and 2.076, weights as 0.442 and 0.058, and
     * sampleRadius is 2.
     */
    public synchronized void getRadiusFromSigma(float sigma) {
        int radius = 1;
        int count = 0;
        double norm = 0;
        double[] gaussFilter = new double[27];
        // sigma is used here as the variance, not the deviation. This factor cancels in the
        // normalisation below.
        norm = 1. / Math.sqrt(2. * 3.141592655 * (double) sigma);
        float sum = 0;
        for (int i = 0; i != 27; ++i) {
            // Index 13 is the centre, so the taps cover distances -13 to 13.
            gaussFilter[i] = norm * Math.exp(-0.5 * (double) ((i - 13) * (i - 13)) / (double) sigma);
            sum += gaussFilter[i];
        }
        for (int i = 0; i != 27; ++i) {
            gaussFilter[i] *= 1. / sum;
        }

        // Adjacent taps are merged pairwise into single linear-filtered samples
        double center = 0;
        double offset0 = 0;
        double offset1 = 0;
        double offset2 = 0;
        double offset3 = 0;
        double offset4 = 0;
        double offset5 = 0;
        double offset6 = 0;
        double weight1 = 0;
        double weight2 = 0;
        double weight3 = 0;
        double weight4 = 0;
        double weight5 = 0;
        double weight6 = 0;


        // Only half the centre tap belongs to this side, because the centre is shared by both
        // sides.
        center = gaussFilter[13] * 0.5;

        // This places the first sample between the centre and tap 12, weighted by their shares.
        offset0 = gaussFilter[12] / (gaussFilter[12] + center);
        // A pair whose combined weight is below 0.002 is dropped with offset 0. Its mass then goes
        // back into the centre weight below.
        if (gaussFilter[11] + gaussFilter[10] < 0.002) {
            offset1 = 0;
            weight1 = 0;
        } else {
            weight1 = gaussFilter[11] + gaussFilter[10];
            // Taps 11 and 10 lie at distances 2 and 3. One linear sample at 2 plus the far tap's
            // share reproduces both.
            offset1 = 2 + gaussFilter[10] / (gaussFilter[11] + gaussFilter[10]);
        }
        if (gaussFilter[9] + gaussFilter[8] < 0.002) {
            offset2 = 0;
            weight2 = 0;
        } else {
            offset2 = 4 + gaussFilter[8] / (gaussFilter[9] + gaussFilter[8]);
            weight2 = gaussFilter[8] + gaussFilter[9];
        }
        if (gaussFilter[7] + gaussFilter[6] < 0.002) {
            offset3 = 0;
            weight3 = 0;
        } else {
            offset3 = 6 + gaussFilter[6] / (gaussFilter[6] + gaussFilter[7]);
            weight3 = gaussFilter[6] + gaussFilter[7];
        }
        if (gaussFilter[5] + gaussFilter[4] < 0.002) {
            weight4 = 0;
            offset4 = 0;
        } else {
            weight4 = gaussFilter[4] + gaussFilter[5];
            offset4 = 8 + gaussFilter[4] / (gaussFilter[4] + gaussFilter[5]);
        }
        if (gaussFilter[3] + gaussFilter[2] < 0.002) {
            weight5 = 0;
            offset5 = 0;
        } else {
            weight5 = gaussFilter[2] + gaussFilter[3];
            offset5 = 10 + gaussFilter[2] / (gaussFilter[2] + gaussFilter[3]);
        }
        if (gaussFilter[1] + gaussFilter[0] < 0.002) {
            offset6 = 0;
            weight6 = 0;
        } else {
            weight6 = gaussFilter[0] + gaussFilter[1];
            offset6 = 12 + gaussFilter[0] / (gaussFilter[0] + gaussFilter[1]);
        }

        // One side sums to 0.5, so this is half the centre, plus tap 12, plus any dropped pairs.
        center = 0.5 - (weight1 + weight2 + weight3 + weight4 + weight5 + weight6);

        mOffset[0] = (float) offset0;
        mOffset[1] = (float) offset1;
        mOffset[2] = (float) offset2;
        mOffset[3] = (float) offset3;
        mOffset[4] = (float) offset4;
        mOffset[5] = (float) offset5;
        mOffset[6] = (float) offset6;
        mWeight[0] = (float) center;
        mWeight[1] = (float) weight1;
        mWeight[2] = (float) weight2;
        mWeight[3] = (float) weight3;
        mWeight[4] = (float) weight4;
        mWeight[5] = (float) weight5;
        mWeight[6] = (float) weight6;
        mWeight[7] = 0;
        for (int i = 0; i < 8; i++) {
            // Only weights strictly between 0 and 1 are counted. Others, including the dropped
            // pairs, are forced to 0.
            if (mWeight[i] > 0 && mWeight[i] < 1) {
                count++;
            } else {
                mWeight[i] = 0;
            }
            if (radius < (int) (1 + mOffset[i])) {
                radius = (int) mOffset[i] + 1;
            }
        }
        sampleRadius = count;
    }
}
