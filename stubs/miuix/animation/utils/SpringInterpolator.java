// Stand-in for the outside UI framework's miuix.animation.utils.SpringInterpolator: the step response of a damped
// spring (damping ratio, response = period in seconds), over the time the spring takes to settle.
package miuix.animation.utils;

import android.view.animation.Interpolator;

public class SpringInterpolator implements Interpolator {

    private static final double SETTLE_EPSILON = 0.002;
    private static final long MAX_SETTLE_MS = 5000;

    private final double mDamping;
    private final double mResponse;
    private final long mDurationMs;

    public SpringInterpolator() {
        this(0.95f, 0.6f);
    }

    public SpringInterpolator(float damping, float response) {
        mDamping = Math.max(0.01, damping);
        mResponse = Math.max(0.01, response);
        mDurationMs = settleTimeMs(mDamping, mResponse);
    }

    public long getDuration() {
        return mDurationMs;
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1f) {
            return 1f;
        }
        return (float) position(mDamping, mResponse, input * mDurationMs / 1000.0);
    }

    /** The position at t seconds of a spring released at 0 towards 1. */
    static double position(double damping, double response, double t) {
        double w0 = 2 * Math.PI / response;
        if (damping < 1) {
            double wd = w0 * Math.sqrt(1 - damping * damping);
            return 1 - Math.exp(-damping * w0 * t)
                    * (Math.cos(wd * t) + damping * w0 / wd * Math.sin(wd * t));
        } else if (damping == 1) {
            return 1 - Math.exp(-w0 * t) * (1 + w0 * t);
        } else {
            double s = Math.sqrt(damping * damping - 1);
            double r1 = -w0 * (damping - s);
            double r2 = -w0 * (damping + s);
            return 1 + (r2 * Math.exp(r1 * t) - r1 * Math.exp(r2 * t)) / (r1 - r2);
        }
    }

    /** The time in ms after which the spring stays within a small distance of its end. */
    static long settleTimeMs(double damping, double response) {
        damping = Math.max(0.01, damping);
        response = Math.max(0.01, response);
        long last = 0;
        for (long ms = 0; ms <= MAX_SETTLE_MS; ms += 4) {
            if (Math.abs(position(damping, response, ms / 1000.0) - 1) >= SETTLE_EPSILON) {
                last = ms;
            }
        }
        return Math.max(16, last + 4);
    }
}
