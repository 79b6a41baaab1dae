/*
 * Passes animation progress to the mix program. onBegin and onComplete raise and clear the
 * animator's running flag. Each onUpdate checks the update list for three named values. For each
 * one found, it stores the value on the animator and pushes the current mix factor and blur radius
 * together to mixTextureProgram. The animator field must be set before any callback arrives.
 */
package com.miui.miwallpaper.opengl.mix;

import java.util.Collection;

import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;

class MixTextureAnimatorListener extends TransitionListener {
    MixTextureAnimator animator;

    @Override
    public void onBegin(Object toTag) {
        super.onBegin(toTag);
        animator.isFolmeAnimIsRuning = true;
    }

    @Override
    public void onUpdate(Object toTag, Collection<UpdateInfo> update) {
        super.onUpdate(toTag, update);
        // Both stored values are sent on every push, so one animated value never resets the other.
        if (UpdateInfo.findByName(update, "mixWallpaperAnimTarget") != null) {
            animator.nowMixFactor = UpdateInfo.findByName(update, "mixWallpaperAnimTarget").getFloatValue();
            animator.mixTextureProgram.updateMixtextureStatus(animator.nowMixFactor, animator.nowBlurRadius, true);
        }
        if (UpdateInfo.findByName(update, "blurWallpaperAnimTarget") != null) {
            animator.nowBlurRadius = UpdateInfo.findByName(update, "blurWallpaperAnimTarget").getFloatValue();
            animator.mixTextureProgram.updateMixtextureStatus(animator.nowMixFactor, animator.nowBlurRadius, true);
        }

        // Both blur targets write nowBlurRadius; if one update carries both, this later one
        // decides the radius that is kept.
        if (UpdateInfo.findByName(update, "clearBlurWallpaperAnimTarget") != null) {
            animator.nowBlurRadius = UpdateInfo.findByName(update, "clearBlurWallpaperAnimTarget").getFloatValue();
            animator.mixTextureProgram.updateMixtextureStatus(animator.nowMixFactor, animator.nowBlurRadius, true);
        }

    }

    @Override
    public void onComplete(Object toTag) {
        super.onComplete(toTag);
        animator.isFolmeAnimIsRuning = false;
    }
}
