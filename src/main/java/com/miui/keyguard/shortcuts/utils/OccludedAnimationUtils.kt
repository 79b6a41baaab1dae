/*
 * Holds the shared keys and eases of the occluded animation, so every value the animation moves is
 * named and timed in one place. Each ValueProperty pairs a unique name with the smallest step the
 * animation counts as a change. Each AnimConfig carries the spring, and sometimes a delay, for one
 * key. The object builds all of them on first access, and the same instances serve every run.
 */
package com.miui.keyguard.shortcuts.utils

import miuix.animation.FolmeEase
import miuix.animation.base.AnimConfig
import miuix.animation.base.AnimSpecialConfig
import miuix.animation.controller.AnimState
import miuix.animation.property.ValueProperty
import miuix.animation.property.ViewProperty

/**
 * Property keys and spring configs for the shortcut occluded animation (a shortcut app opening over the lock
 * screen), built once like UnoccludedAnimationUtils. Alpha, progress and ratio keys change by 1/256 at the
 * least, scale keys by 0.004 and the back distance by one pixel. The configs are AnimSpecialConfig instances
 * typed AnimConfig; callers cast them for setSpecial.
 */
object OccludedAnimationUtils {

    /** Progress of the whole open animation, 0 to 1. */
    val TAG_FULL_ANIM: ValueProperty<Float> =
        ValueProperty("TAG_OCCLUDED_ANIM_FULL", 0.00390625f)

    /**
     * Scale and alpha of the shortcut icon, animated apart from the shortcut leash alpha below.
     */
    val TAG_SHORTCUT_ICON_SCALE: ValueProperty<Float> =
        ValueProperty("TAG_OCCLUDED_ANIM_SHORTCUT-ICON_SCALE", 0.004f)
    val TAG_SHORTCUT_ICON_ALPHA: ValueProperty<Float> =
        ValueProperty("TAG_OCCLUDED_ANIM_SHORTCUT-ICON_ALPHA", 0.00390625f)
    val TAG_SHORTCUT_LEASH_ALPHA: ValueProperty<Float> =
        ValueProperty("TAG_OCCLUDED_ANIM_SHORTCUT-LEASH_ALPHA", 0.00390625f)
    /**
     * Alpha of the fake view and ratio of the blur, both moving from 0 to 1 in 1/256 steps.
     */
    val TAG_FAKE_ALPHA_ANIM: ValueProperty<Float> =
        ValueProperty("TAG_OCCLUDED_ANIM_FAKE_ALPHA", 0.00390625f)
    val TAG_BLUR_RATIO_ANIM: ValueProperty<Float> =
        ValueProperty("TAG_OCCLUDED_ANIM_BLUR_RATIO", 0.00390625f)

    /** The back (cancel) animation: how inactive the drag is, 0 to 1, and its remaining distance in pixels. */
    val TAG_BACK_ANIM_INACTIVE: ValueProperty<Float> =
        ValueProperty("TAG_OCCLUDED_ANIM_BACK_INACTIVE", 0.00390625f)
    /**
     * Steps by a whole pixel: changes in distance smaller than 1 don't count as movement.
     */
    val TAG_BACK_ANIM_DISTANCE: ValueProperty<Float> =
        ValueProperty("TAG_OCCLUDED_ANIM_BACK_DISTANCE", 1f)

    /** The default (non-shortcut) app leash. */
    val TAG_DEFAULT_LEASH_ALPHA: ValueProperty<Float> =
        ValueProperty("TAG_OCCLUDED_ANIM_DEFAULT-LEASH_ALPHA", 0.00390625f)
    val TAG_DEFAULT_LEASH_SCALE: ValueProperty<Float> =
        ValueProperty("TAG_OCCLUDED_ANIM_DEFAULT-LEASH_SCALE", 0.004f)

    /**
     * One config per key above, in the same order. A key animated with another key's config takes
     * that key's spring instead of its own.
     */
    val animConfigFullAnim: AnimConfig = AnimSpecialConfig().setEase(FolmeEase.spring(0.95f, 0.4f))
    val animConfigShortcutIconScale: AnimConfig = AnimSpecialConfig().setEase(FolmeEase.spring(0.9f, 0.35f))
    val animConfigShortcutIconAlpha: AnimConfig = AnimSpecialConfig().setEase(FolmeEase.spring(1f, 0.2f))
    /**
     * Starts 50 ms later than the keys animated with it, so the shortcut leash fades after the
     * others have begun.
     */
    val animConfigShortcutLeashAlpha: AnimConfig =
        AnimSpecialConfig().setEase(FolmeEase.spring(1f, 0.25f)).setDelay(50)
    val animConfigFakeAlpha: AnimConfig = AnimSpecialConfig().setEase(FolmeEase.spring(1f, 0.2f))
    val animConfigBlurRatio: AnimConfig = AnimSpecialConfig().setEase(FolmeEase.spring(1f, 0.3f))
    val animConfigBackAnimInactive: AnimConfig = AnimSpecialConfig().setEase(FolmeEase.spring(0.95f, 0.3f))
    val animConfigBackAnimDistance: AnimConfig = AnimSpecialConfig().setEase(FolmeEase.spring(0.9f, 0.35f))
    val animConfigDefaultLeashAlpha: AnimConfig = AnimSpecialConfig().setEase(FolmeEase.spring(0.95f, 0.2f))
    val animConfigDefaultLeashScale: AnimConfig = AnimSpecialConfig().setEase(FolmeEase.spring(0.95f, 0.35f))

    /**
     * The shortcut view shrinks to 0.95 while the screen goes to sleep; the controller scales the scrim by
     * 1 / 0.95 (1.0526316) at the same time so it still covers the screen.
     */
    val animStateScaleByGoToSleep: AnimState =
        AnimState("scale_by_go_to_sleep").add(ViewProperty.SCALE_X, 0.95).add(ViewProperty.SCALE_Y, 0.95)
}
