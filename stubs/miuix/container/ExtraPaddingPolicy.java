// Stand-in for the outside UI framework's miuix.container.ExtraPaddingPolicy: the horizontal padding of a page by
// window width (a common padding below the first threshold, then one padding per width step).
package miuix.container;

public class ExtraPaddingPolicy {

    private final float mCommonDp;
    private final int[] mThresholdsDp;
    private final float[] mPaddingsDp;

    ExtraPaddingPolicy(float commonDp, int[] thresholdsDp, float[] paddingsDp) {
        mCommonDp = commonDp;
        mThresholdsDp = thresholdsDp;
        mPaddingsDp = paddingsDp;
    }

    /** The padding in dp for a window this many dp wide. */
    public float getPaddingDp(int windowWidthDp) {
        if (mPaddingsDp == null || mPaddingsDp.length == 0) {
            return mCommonDp;
        }
        int step = 0;
        if (mThresholdsDp != null) {
            for (int threshold : mThresholdsDp) {
                if (windowWidthDp >= threshold) {
                    step++;
                }
            }
        }
        return mPaddingsDp[Math.min(step, mPaddingsDp.length - 1)];
    }

    public static class Builder {
        private float mCommonDp;
        private int[] mThresholdsDp = new int[0];
        private float[] mPaddingsDp = new float[0];

        public Builder setPaddingHorizontalCommonDp(float dp) {
            mCommonDp = dp;
            return this;
        }

        public Builder setThresholds(int... thresholdsDp) {
            mThresholdsDp = thresholdsDp;
            return this;
        }

        public Builder setPaddingsDp(float... paddingsDp) {
            mPaddingsDp = paddingsDp;
            return this;
        }

        public ExtraPaddingPolicy create() {
            return new ExtraPaddingPolicy(mCommonDp, mThresholdsDp, mPaddingsDp);
        }
    }
}
