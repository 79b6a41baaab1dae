// Stand-in for the outside UI framework's miuix.animation.utils.EaseManager: ease styles for Folme transitions.
// Style -2 is a physical spring (factors: damping ratio, response in seconds); styles from 0 on are timed curves
// (first factor: duration in ms).
package miuix.animation.utils;

import android.animation.TimeInterpolator;

import java.util.Arrays;

public class EaseManager {

    public static final int SPRING_PHY = -2;
    public static final int LINEAR = 0;
    public static final long DEFAULT_DURATION = 300;

    public static class EaseStyle {
        public final int style;
        public final double[] factors;
        private TimeInterpolator mInterpolator;
        private long mDuration = -1;

        public EaseStyle(int style, float... factors) {
            this.style = style;
            this.factors = new double[factors == null ? 0 : factors.length];
            for (int i = 0; i < this.factors.length; i++) {
                this.factors[i] = factors[i];
            }
        }

        public int getStyle() {
            return style;
        }

        /** How long a transition with this ease runs, in ms. */
        public long getDuration() {
            if (mDuration < 0) {
                if (style == SPRING_PHY) {
                    mDuration = SpringInterpolator.settleTimeMs(factor(0, 0.95), factor(1, 0.35));
                } else {
                    mDuration = factors.length > 0 ? (long) factors[0] : DEFAULT_DURATION;
                }
            }
            return mDuration;
        }

        public EaseStyle setDuration(long duration) {
            mDuration = duration;
            return this;
        }

        /** The eased progress (0 to 1, springs may overshoot) at a fraction of the duration. */
        public float getInterpolation(float fraction) {
            return getInterpolator().getInterpolation(fraction);
        }

        TimeInterpolator getInterpolator() {
            if (mInterpolator == null) {
                mInterpolator = style == SPRING_PHY
                        ? new SpringInterpolator((float) factor(0, 0.95), (float) factor(1, 0.35))
                        : curve(style);
            }
            return mInterpolator;
        }

        double factor(int index, double fallback) {
            return factors.length > index ? factors[index] : fallback;
        }

        @Override
        public String toString() {
            return "EaseStyle{style=" + style + ", factors=" + Arrays.toString(factors) + "}";
        }
    }

    /** A timed curve; its duration defaults to 300 ms. */
    public static class InterpolateEaseStyle extends EaseStyle {
        public InterpolateEaseStyle(int style, float... factors) {
            super(style, factors);
        }

        @Override
        public long getDuration() {
            return super.getDuration();
        }
    }

    public static EaseStyle getStyle(int style, float... factors) {
        if (style >= 0) {
            return new InterpolateEaseStyle(style, factors);
        }
        return new EaseStyle(style, factors);
    }

    public static EaseStyle getStyle(int style, double... factors) {
        float[] values = new float[factors == null ? 0 : factors.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) factors[i];
        }
        return getStyle(style, values);
    }

    public static TimeInterpolator getInterpolator(InterpolateEaseStyle style) {
        return style.getInterpolator();
    }

    public static TimeInterpolator getInterpolator(int style, float... factors) {
        return getStyle(style, factors).getInterpolator();
    }

    private static TimeInterpolator curve(int style) {
        switch (style) {
            case 1: return t -> t * t;
            case 2: return t -> 1 - (1 - t) * (1 - t);
            case 3: return t -> t < 0.5f ? 2 * t * t : 1 - (float) Math.pow(-2 * t + 2, 2) / 2;
            case 4: return t -> t * t * t;
            case 5: return t -> 1 - (float) Math.pow(1 - t, 3);
            case 6: return t -> t < 0.5f ? 4 * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 3) / 2;
            case 7: return t -> (float) Math.pow(t, 4);
            case 8: return t -> 1 - (float) Math.pow(1 - t, 4);
            case 9: return t -> t < 0.5f ? 8 * (float) Math.pow(t, 4) : 1 - (float) Math.pow(-2 * t + 2, 4) / 2;
            case 10: return t -> (float) Math.pow(t, 5);
            case 11: return t -> 1 - (float) Math.pow(1 - t, 5);
            case 12: return t -> t < 0.5f ? 16 * (float) Math.pow(t, 5) : 1 - (float) Math.pow(-2 * t + 2, 5) / 2;
            case 13: return t -> 1 - (float) Math.cos(t * Math.PI / 2);
            case 14: return t -> (float) Math.sin(t * Math.PI / 2);
            case 15: return t -> (float) (-(Math.cos(Math.PI * t) - 1) / 2);
            case 16: return t -> t == 0 ? 0 : (float) Math.pow(2, 10 * t - 10);
            case 17: return t -> t == 1 ? 1 : 1 - (float) Math.pow(2, -10 * t);
            case 18: return t -> t == 0 ? 0 : t == 1 ? 1 : t < 0.5f
                    ? (float) Math.pow(2, 20 * t - 10) / 2 : (2 - (float) Math.pow(2, -20 * t + 10)) / 2;
            default: return t -> t;
        }
    }
}
