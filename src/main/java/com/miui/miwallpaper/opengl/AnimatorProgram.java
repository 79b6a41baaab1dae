/*
 * Wraps an AnimImageGLProgram and adds an 800 ms reveal animation to it. Most methods just pass
 * through to the wrapped program. The animator writes each animated value into the program's
 * mRevealValue and then asks the registered callback to redraw. On 120 Hz screens it skips
 * alternate updates. Setup sends Moru glass programs with blur turned on to frosting instead of
 * plain texture setup.
 */
package com.miui.miwallpaper.opengl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.Interpolator;

import com.miui.miwallpaper.util.ScreenUtils;
import com.miui.miwallpaper.util.SystemUtil;

public class AnimatorProgram implements IAnimGLProgram {
    public static final int clinitFlag = 0;
    /**
     * Shared by every instance; reveal values ease out fast and settle slowly toward the end
     * value.
     */
    protected static final Interpolator CUBIC_EASE_OUT = new AnimImageWallpaperRenderer.CubicEaseOutInterpolator();
    /**
     * Can be null; refresh does nothing until a callback is set.
     */
    protected AnimImageWallpaperRenderer.CallBack mCallback;
    private final int HIGH_REFRESH_RATE;
    private final int mInterval;
    /**
     * Parity counter for frame skipping at 120 Hz. It starts at 2 (even), so the first update
     * after construction always refreshes.
     */
    private int mFrame;
    private final Handler mHandler;
    protected AnimImageGLProgram mProgram;
    private final ValueAnimator mRevealAnimator;
    /**
     * Null unless the reveal-off-when-screen-off flag is set. It forces reveal to 1 and refreshes
     * with false instead of animating.
     */
    private Runnable mResetRevealRunnable;

    public AnimatorProgram(AnimImageGLProgram animImageGLProgram) {
        mInterval = 2;
        HIGH_REFRESH_RATE = 120;
        mFrame = 2;
        mHandler = new Handler(Looper.getMainLooper());
        mProgram = animImageGLProgram;
        mRevealAnimator = new ValueAnimator();
        mRevealAnimator.setDuration(800L);
        mRevealAnimator.setInterpolator(CUBIC_EASE_OUT);
        // The animated value is stored on the program before any refresh, so the redraw that
        // refresh triggers reads the new reveal.
        mRevealAnimator.addUpdateListener(animation -> {
            float floatValue = (Float) animation.getAnimatedValue();
            mProgram.mRevealValue = floatValue;
            // On 120Hz screens only every other frame triggers a refresh
            if (ScreenUtils.getRefreshRate(mProgram.mContext) == 120) {
                // Trace from mFrame 2: refresh and set 1. Next update: odd, so skip and make it 2.
                // Next: even, so refresh and set 1. A value of exactly 0 always refreshes, even on
                // a skipped turn.
                int mFrame = AnimatorProgram.this.mFrame;
                if (mFrame % 2 != 0 && floatValue != 0.0f) {
                    mFrame++;
                    AnimatorProgram.this.mFrame = mFrame;
                    return;
                }
                AnimatorProgram.this.mFrame = 1;
                AnimatorProgram.this.refresh();
                return;
            }
            AnimatorProgram.this.refresh();
        });
        mRevealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animator) {
                Log.d("MiuiWallpaper-AnimatorProgram", "mRevealAnimator end. reveal = " + mProgram.mRevealValue);
            }

            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animator) {
                Log.d("MiuiWallpaper-AnimatorProgram", "mRevealAnimator start. reveal = " + mProgram.mRevealValue);
            }
        });
        if (SystemUtil.IS_REVEAL_OFF_WHEN_SCREEN_OFF) {
            mResetRevealRunnable = () -> {
                mProgram.mRevealValue = 1.0f;
                refresh(false);
            };
        }
    }

    protected void refresh() {
        refresh(true);
    }

    /**
     * refresh() passes true and the reset runnable passes false; the flag goes unchanged to the
     * callback's onRefresh.
     */
    protected void refresh(boolean z) {
        AnimImageWallpaperRenderer.CallBack callBack = mCallback;
        if (callBack != null) {
            callBack.onRefresh(z);
        }
    }

    public void onDrawFrame() {
        mProgram.onDrawFrame();
    }

    public void useGLProgram() {
        mProgram.useGLProgram();
    }

    public void setup(Bitmap bitmap, TextureConfig textureConfig) {
        AnimImageGLProgram animImageGLProgram = mProgram;
        // Moru glass programs with blur on get a frosted texture, using the blur radius of the
        // current glass id, instead of the normal bitmap and config setup. All other programs
        // always use setup.
        if (animImageGLProgram instanceof MoruGlassAnimGLProgram) {
            if (animImageGLProgram.mIsTurnOnBlur) {
                mProgram.makeFrosting(bitmap, MoruGlassParam.getValueByIndex(mProgram.mGlassId).blurRadius);
                return;
            } else {
                mProgram.setup(bitmap, textureConfig);
                return;
            }
        }
        animImageGLProgram.setup(bitmap, textureConfig);
    }

    public void useTexture() {
        mProgram.useTexture();
    }

    public void draw() {
        mProgram.draw();
    }

    public void updateMVPMatrix(int i, int i2, Rect rect) {
        mProgram.updateMVPMatrix(i, i2, rect);
    }

    public void onSurfaceCreated(Bitmap bitmap) {
        mProgram.onSurfaceCreated(bitmap);
    }

    public int getGlassId() {
        return mProgram.mGlassId;
    }

    public void setTranslate(float f, float f2) {
        mProgram.setTranslate(f, f2);
    }

    public void setScale(float f, float f2) {
        mProgram.setScale(f, f2);
    }

    /**
     * Returns a new array built from the program's current scale fields, so changing it does not
     * affect the program.
     */
    public float[] getScaleXY() {
        return new float[]{mProgram.mScaleX, mProgram.mScaleY};
    }

    public float[] getTranslateXY() {
        return new float[]{mProgram.mTranslateX, mProgram.mTranslateY};
    }

    /**
     * Recomputes the MVP for a rect covering the whole bitmap and returns the program's own matrix
     * array, so later updates change the returned array too.
     */
    public float[] getMatrix(Bitmap bitmap, int i, int i2) {
        updateMVPMatrix(i, i2, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        return mProgram.mMVPMatrix;
    }

    public void setIsTurnOnBlur(boolean z) {
        mProgram.mIsTurnOnBlur = z;
    }

    public boolean getIsTurnOnBlur() {
        return mProgram.mIsTurnOnBlur;
    }

    public void disposeTexture() {
        mProgram.disposeTexture();
    }

    public void disposeMainTexture() {
        mProgram.disposeMainTexture();
    }
}
