/*
 * Draws a glowing wave from a shader drawable at both side edges of the canvas, the right copy
 * mirrored, as a time-driven animation of fixed length. Each onAnimationDraw call turns elapsed
 * time into a 0-to-1 progress and passes it through two piecewise curves built on the quartic
 * ease-out, one sizing the drawable and the other setting its opacity. In repeat mode the clock
 * resets after each pass; otherwise the listener hears the end and drawing stops.
 */
package com.miui.aod.widget.notification;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

import androidx.core.content.res.ResourcesCompat;

import com.miui.aod.widget.NotificationAnimationView;

public class WaveDrawer implements NotificationAnimationView.AnimationDrawer {

    private boolean mRepeat = false;
    public static final long DURATION = 8600; // 通知动画总时长
    private final QuartEaseOutInterpolator mQuartEaseOutInterpolator =
            new QuartEaseOutInterpolator();
    private final Drawable mShaderDrawable;
    private int mDrawableWidth;
    /**
     * Holds the start time of the current pass, not of the previous frame; -1 means the next draw
     * starts a new pass.
     */
    private long mLastFrameTime = -1;// 上次动画绘制时间
    private final Interpolator mInterpolator = new CustomInterpolator();
    private final Interpolator mAlphaInterpolator = new AlphaInterpolator();
    private NotificationAnimationView.AnimationDrawer.AnimationStateListener mAnimationStateListener;

    public WaveDrawer(Context context, int drawableRes) {
        mShaderDrawable = ResourcesCompat.getDrawable(context.getResources(), drawableRes, null);
        if (mShaderDrawable != null) {
            // Width is read once here; drawWaveLine scales the drawable's horizontal extent from
            // it.
            mDrawableWidth = mShaderDrawable.getIntrinsicWidth();
        }
    }

    @Override
    public void setRepeatMode(boolean repeatMode) {
        mRepeat = repeatMode;
    }

    @Override
    public boolean onAnimationDraw(Canvas canvas, long curTimeNs) {
        float time = 0f;
        if (mLastFrameTime == -1) {
            time = 0f;
            mLastFrameTime = curTimeNs;
        } else {
            // Nanoseconds become milliseconds and then a fraction of DURATION: 4300 ms after the
            // first draw gives 0.5.
            time = ((curTimeNs - mLastFrameTime) / 1000000f) / DURATION;
        }
        // Clamping pins every draw after the end at exactly 1, where both curves give 0.
        time = Math.max(0f, Math.min(1f, time));
        float interpolation = mInterpolator.getInterpolation(time);
        float alpha = mAlphaInterpolator.getInterpolation(time);
        drawWaveLine(canvas, interpolation, alpha);

        // In repeat mode the clock resets so the next draw starts a fresh pass at 0; otherwise the
        // listener is told on each draw that reaches the end.
        if (time >= 1f) {
            if (mRepeat) {
                mLastFrameTime = -1;
            } else if (mAnimationStateListener != null) {
                mAnimationStateListener.onAnimationEnd();
            }
        }
        // Tells the caller whether to keep drawing: always in repeat mode, otherwise until
        // progress reaches 1.
        return mRepeat || time < 1f;
    }

    protected void drawWaveLine(Canvas canvas, float interpolation, float alpha) {
        final int h = canvas.getHeight();
        final int w = canvas.getWidth();
        canvas.save();
        // At interpolation 0 the drawable spans 10% to 90% of the height and 20% of its own width;
        // at 1 it spans -40% to 140% of the height and 120% of its width.
        final float offsetY = (0.2f - interpolation) * h / 2;
        final float right = mDrawableWidth * (0.2f + interpolation);
        mShaderDrawable.setBounds(0, (int)offsetY, (int)right, (int)(h - offsetY));
        // The 0..1 alpha curve maps onto the drawable's 0..255 range.
        mShaderDrawable.setAlpha((int)(alpha * 0xff));
        mShaderDrawable.draw(canvas);
        // Translating by the width and flipping x mirrors the same bounds onto the right edge, so
        // the second draw is the left one reflected.
        canvas.translate(w, 0f);
        canvas.scale(-1f, 1f);
        mShaderDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAnimationListener(NotificationAnimationView.AnimationDrawer.AnimationStateListener listener) {
        mAnimationStateListener = listener;
    }

    @Override
    public long getDuration() {
        return DURATION;
    }

    @Override
    public void release() {

    }

    /**
     * Rises over the first 7% of the pass (about 602 ms), holds full size until 12% (1032 ms),
     * then eases back to 0 over the remaining 88%.
     */
    public class CustomInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            float output = 0f;
            if (input < 0.07f) {
                output = mQuartEaseOutInterpolator.getInterpolation(input / 0.07f);
            } else if (input < 0.12f) {
                output = 1f;
            } else {
                output = 1 - mQuartEaseOutInterpolator.getInterpolation((input - 0.12f) / 0.88f);
            }
            return Math.max(0f, Math.min(1f, output));
        }
    }

    /**
     * Same rise as the size curve but holds full opacity until 32% (about 2752 ms), so the wave
     * stays visible while shrinking before fading over the last 68%.
     */
    public class AlphaInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            float output =  0f;
            if (input < 0.07f) {
                output = mQuartEaseOutInterpolator.getInterpolation(input / 0.07f);
            } else if (input < 0.32f) {
                output = 1f;
            } else {
                output = 1 - mQuartEaseOutInterpolator.getInterpolation((input - 0.32f) / 0.68f);
            }
            return Math.max(0f, Math.min(1f, output));
        }
    }
}
