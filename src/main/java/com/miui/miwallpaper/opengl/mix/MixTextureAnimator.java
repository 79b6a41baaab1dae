/*
 * Holds three animation targets for the mix factor, the blur and the blur clearing, plus the
 * latest mix factor and blur radius. The listeners in this package write those values and push
 * them to mixTextureProgram. Both resets act directly, without waiting for an animation.
 */
package com.miui.miwallpaper.opengl.mix;

import com.miui.miwallpaper.opengl.GlassAnimatorProgram;

import miuix.animation.IStateStyle;

public class MixTextureAnimator extends GlassAnimatorProgram {
    private IStateStyle mixWallpaperAnimTarget;
    private IStateStyle blurWallpaperAnimTarget;
    private IStateStyle clearBlurWallpaperAnimTarget;
    MixTextureProgram mixTextureProgram;
    /**
     * Volatile because the transition listeners write these values and other code reads them, so
     * each new value is seen at once.
     */
    volatile float nowMixFactor;
    volatile float nowBlurRadius;

    protected MixTextureAnimator() {
        super(null);
    }

    public void resetGlassAnim() {
        // All three targets are dereferenced here, so they must be assigned before a reset.
        mixWallpaperAnimTarget.cancel();
        blurWallpaperAnimTarget.cancel();
        clearBlurWallpaperAnimTarget.cancel();
        resetFrameCount();
    }

    public void resetHideGlassStatus() {
        // isUpdateByPointerMotion is false here, while the listeners always pass true.
        mixTextureProgram.updateMixtextureStatus(1.0f, 1.0f, false);
    }

}
