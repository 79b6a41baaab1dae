/*
 * Drives an AnimImageGLProgram for the animated wallpaper renderer: most methods forward straight
 * to the wrapped program, while this class owns the reveal animation. Each animation update writes
 * the animated value into the program's mRevealValue and then asks the renderer callback to
 * redraw, so nothing is drawn until setCallBack has supplied a callback. Setup picks between plain
 * texture setup and a frosted-glass path, based on the program type and its blur flag. Scale,
 * translate, blur and glass id live on the wrapped program, and the getters read them back from
 * there.
 */
package com.miui.miwallpaper.opengl.ordinary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.Interpolator;

import com.miui.miwallpaper.opengl.AnimImageWallpaperRenderer;
import com.miui.miwallpaper.opengl.IAnimGLProgram;
import com.miui.miwallpaper.opengl.TextureConfig;
import com.miui.miwallpaper.opengl.moru.MoruGlassAnimGLProgram;
import com.miui.miwallpaper.opengl.moru.MoruGlassParam;
import com.miui.miwallpaper.util.ScreenUtils;
import com.miui.miwallpaper.util.SystemUtil;

import miuix.animation.listener.TransitionListener;

public class AnimatorProgram implements IAnimGLProgram {
    private static String TAG = "MiuiWallpaper-AnimatorProgram";
    /**
     * Reveal animation owned by this class; every update feeds the program's reveal value and may
     * trigger a redraw.
     */
    private final ValueAnimator mRevealAnimator;
    public AnimImageGLProgram mProgram;
    protected AnimImageWallpaperRenderer.CallBack mCallback;
    protected static final Interpolator CUBIC_EASE_OUT =
            new AnimImageWallpaperRenderer.CubicEaseOutInterpolator();
    private final Handler mHandler;
    private Runnable mResetRevealRunnable;
    private final int mInterval = 2;
    private final int HIGH_REFRESH_RATE = 120;
    /**
     * Counts updates for the 120 Hz frame skipping; starting at 2 makes the first update refresh,
     * since 2 % 2 == 0.
     */
    private int mFrame = 2;

    public AnimatorProgram(AnimImageGLProgram program) {
        mHandler = new Handler(Looper.getMainLooper());
        mProgram = program;
        mRevealAnimator = new ValueAnimator();
        mRevealAnimator.setDuration(800);
        mRevealAnimator.setInterpolator(CUBIC_EASE_OUT);
        mRevealAnimator.addUpdateListener(
                animation -> {
                    float reveal = (float) animation.getAnimatedValue();
                    mProgram.mRevealValue = reveal;
                    // On high refresh rate screens only every other frame is refreshed
                    if (ScreenUtils.getRefreshRate(mProgram.mContext)
                            == HIGH_REFRESH_RATE) {
                        // Starting from mFrame 2, update one refreshes and sets mFrame to 1,
                        // update two raises it to 2 without refreshing, and update three refreshes
                        // again, so half the updates draw; a reveal of exactly 0 always refreshes,
                        // so the fully hidden state is never skipped.
                        if (mFrame % mInterval != 0 && reveal != 0.0f) {
                            mFrame++;
                        } else {
                            mFrame = 1;
                            refresh();
                        }
                    } else {
                        refresh();
                    }
                });
        mRevealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "mRevealAnimator end. reveal = " + mProgram.mRevealValue);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "mRevealAnimator start. reveal = " + mProgram.mRevealValue);
            }
        });
        // The reset runnable is only built when this flag is set, so mResetRevealRunnable stays
        // null otherwise.
        if (SystemUtil.IS_REVEAL_OFF_WHEN_SCREEN_OFF) {
            mResetRevealRunnable =
                    () -> {
                        // restore full reveal and refresh without updating the texture
                        mProgram.mRevealValue = 1f;
                        refresh(false);
                    };
        }
    }

    public void refresh() {
        refresh(true);
    }

    /**
     * With no callback set this does nothing; updateTexture is passed through so the renderer can
     * redraw without reloading the texture.
     */
    protected void refresh(boolean updateTexture) {
        if (mCallback != null) {
            mCallback.onRefresh(updateTexture);
        }
    }

    public void onDrawFrame() {
        mProgram.onDrawFrame();
    }

    public void useGLProgram() {
        mProgram.useGLProgram();
    }

    public void setup(Bitmap source, TextureConfig config) {
        // Non-glass programs always take the plain setup; a glass program with blur on instead
        // gets a frosted texture, built with the blur radius of the param looked up by mGlassId.
        if (!(mProgram instanceof MoruGlassAnimGLProgram)) {
            mProgram.setup(source, config);
            return;
        }
        if (mProgram.mIsTurnOnBlur) {
            MoruGlassParam param = MoruGlassParam.getValueByIndex(mProgram.mGlassId);
            mProgram.makeFrosting(source, param.blurRadius);
        } else {
            mProgram.setup(source, config);
        }
    }

    public void updateMVPMatrix(int visibleWidth, int visibleHeight, Rect rawSurfaceFrame) {
        mProgram.updateMVPMatrix(visibleWidth, visibleHeight, rawSurfaceFrame);
    }

    public void onSurfaceCreated(Bitmap bitmap) {
        mProgram.onSurfaceCreated(bitmap);
    }

    public void setCallBack(AnimImageWallpaperRenderer.CallBack callBack) {
        this.mCallback = callBack;
    }

    public int getGlassId() {
        return mProgram.mGlassId;
    }

    public void setTranslate(float dx, float dy) {
        mProgram.setTranslate(dx, dy);
    }

    public void setScale(float scaleX, float scaleY) {
        mProgram.setScale(scaleX, scaleY);
    }

    /**
     * Returns a new array on each call, so callers may keep or change it without touching the
     * program.
     */
    public float[] getScaleXY() {
        return new float[]{mProgram.mScaleX, mProgram.mScaleY};
    }

    public float[] getTranslateXY() {
        return new float[]{mProgram.mTranslateX, mProgram.mTranslateY};
    }

    /**
     * Uses the bitmap's bounds at the origin as the surface frame; the returned array is the
     * program's own mMVPMatrix field, not a copy.
     */
    public float[] getMatrix(Bitmap bitmap, int width, int height) {
        this.updateMVPMatrix(width, height, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        return mProgram.mMVPMatrix;
    }

    /**
     * Takes effect on the next setup call for a glass program, which reads this flag to choose the
     * frosting path.
     */
    public void setIsTurnOnBlur(boolean isTurnOnBlur) {
        mProgram.mIsTurnOnBlur = isTurnOnBlur;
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

    /**
     * Unlike the other forwarding methods, this one tolerates a null program.
     */
    public void setUpUniformAndAttr() {
        if (mProgram != null) {
            mProgram.setUpUniformAndAttr();
        }
    }

    public void diffEffectShowAnim() {

    }

    public void diffEffectHideAnim() {
    }

    public void resetHideGlassStatus() {
    }

    public void resetGlassAnim() {

    }

    public void addTransitionListener(TransitionListener listener) {
    }
}
