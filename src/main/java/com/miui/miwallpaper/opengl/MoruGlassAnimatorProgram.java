/*
 * Drives the glass reveal with a ValueAnimator running from 0 to 1, whose duration and
 * interpolator come from the parameters for the current glass id. Each update stores the value in
 * the program's mReveal and asks for a redraw. The start listener sets mReveal back to 0, so every
 * run begins from 0.
 */
package com.miui.miwallpaper.opengl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.miui.miwallpaper.util.ScreenUtils;

public class MoruGlassAnimatorProgram extends GlassAnimatorProgram {

    private final String TAG = getClass().getSimpleName();
    private final ValueAnimator mGlassAnimator;
    private final MoruGlassAnimGLProgram mMoruGlassAnimGLProgram;

    public MoruGlassAnimatorProgram(MoruGlassAnimGLProgram glAnimProgram) {
        super(glAnimProgram);
        mMoruGlassAnimGLProgram = glAnimProgram;
        mGlassAnimator = ValueAnimator.ofFloat(0f, 1f);
        mGlassAnimator.setDuration(MoruGlassAnimParamEnum.getMoruAnimInfoById(getGlassId()).animDuration);
        mGlassAnimator.setInterpolator(MoruGlassAnimParamEnum.getMoruAnimInfoById(getGlassId()).interpolator);
        mGlassAnimator.addUpdateListener(animation -> {
            float animFrameValue = (float) animation.getAnimatedValue();
            mMoruGlassAnimGLProgram.mReveal = animFrameValue;
            // At 120 Hz only every second update redraws: after a redraw mFrame is 1, the next
            // update raises it to 2 without drawing, and the one after that draws again. The final
            // value 1 is always drawn.
            if (ScreenUtils.getRefreshRate(mProgram.mContext) == 120) {
                if (mFrame % 2 == 0 || animFrameValue == 1) {
                    mFrame = 1;
                    refresh();
                } else {
                    mFrame++;
                }
            } else {
                refresh();
            }
        });
        mGlassAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mMoruGlassAnimGLProgram.mReveal = 0;
            }
        });
    }
}
