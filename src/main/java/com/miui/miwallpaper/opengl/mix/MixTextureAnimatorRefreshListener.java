/*
 * Handles the same three named values as MixTextureAnimatorListener and keeps the running flag the
 * same way. After the updates it always calls animator.refresh(), even when none of the names
 * appear in the list. Each value found is stored on the animator, and both current values are then
 * sent to mixTextureProgram. The animator field must be set before callbacks arrive.
 */
package com.miui.miwallpaper.opengl.mix;

import java.util.Collection;

import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;

class MixTextureAnimatorRefreshListener extends TransitionListener {
    MixTextureAnimator animator;

    @Override
    public void onBegin(Object toTag) {
        super.onBegin(toTag);
        animator.isFolmeAnimIsRuning = true;
    }

    @Override
    public void onUpdate(Object target, Collection<UpdateInfo> updateList) {
        super.onUpdate(target, updateList);
        // findByName is called twice per name, once to test and once to read. That works only
        // while the list stays the same between the two calls.
        if (UpdateInfo.findByName(updateList, "mixWallpaperAnimTarget") != null) {
            animator.nowMixFactor = UpdateInfo.findByName(updateList, "mixWallpaperAnimTarget").getFloatValue();
            animator.mixTextureProgram.updateMixtextureStatus(animator.nowMixFactor, animator.nowBlurRadius, true);
        }
        if (UpdateInfo.findByName(updateList, "blurWallpaperAnimTarget") != null) {
            animator.nowBlurRadius = UpdateInfo.findByName(updateList, "blurWallpaperAnimTarget").getFloatValue();
            animator.mixTextureProgram.updateMixtextureStatus(animator.nowMixFactor, animator.nowBlurRadius, true);
        }

        if (UpdateInfo.findByName(updateList, "clearBlurWallpaperAnimTarget") != null) {
            animator.nowBlurRadius = UpdateInfo.findByName(updateList, "clearBlurWallpaperAnimTarget").getFloatValue();
            animator.mixTextureProgram.updateMixtextureStatus(animator.nowMixFactor, animator.nowBlurRadius, true);
        }
        // Runs after all stored values are updated, so the refresh sees the new mix factor and
        // radius.
        animator.refresh();

    }

    @Override
    public void onComplete(Object toTag) {
        super.onComplete(toTag);
        animator.isFolmeAnimIsRuning = false;
    }
}
