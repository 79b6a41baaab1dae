/*
 * Holds shared animation settings for the Folme library: named ValueProperty keys for float values
 * of a shortcut leash, its icon and a default leash, plus spring eases and AnimSpecialConfig
 * objects built from those eases. Most keys have an ease and a config with a matching name. Some
 * configs add a start delay, so their properties move after the others. Everything is built once
 * and shared by every caller. The only logic picks a leash-alpha ease from the device's CPU and
 * GPU level.
 */
package com.miui.keyguard.shortcuts.utils

import miuix.animation.FolmeEase
import miuix.animation.base.AnimConfig
import miuix.animation.base.AnimSpecialConfig
import miuix.animation.property.ValueProperty
import miuix.animation.utils.EaseManager

/**
 * As a Kotlin object, its properties are initialized once, in declaration order, on first access;
 * editing a value here changes it for every animation that reads it.
 */
object UnoccludedAnimationUtils {

    val TAG_SHORTCUT_LEASH_WIDTH: ValueProperty<Float> =
        ValueProperty(
            "TAG_UNOCCLUDED_ANIM_SHORTCUT-LEASH_WIDTH",
            1f
        )
    val TAG_SHORTCUT_LEASH_HEIGHT: ValueProperty<Float> =
        ValueProperty(
            "TAG_UNOCCLUDED_ANIM_SHORTCUT-LEASH_HEIGHT",
            1f
        )
    val TAG_SHORTCUT_LEASH_X: ValueProperty<Float> =
        ValueProperty("TAG_UNOCCLUDED_ANIM_SHORTCUT-LEASH_X", 1f)
    val TAG_SHORTCUT_LEASH_Y: ValueProperty<Float> =
        ValueProperty("TAG_UNOCCLUDED_ANIM_SHORTCUT-LEASH_Y", 1f)
    val TAG_SHORTCUT_LEASH_ALPHA: ValueProperty<Float> =
        ValueProperty(
            "TAG_UNOCCLUDED_ANIM_SHORTCUT-LEASH_ALPHA",
            0.00390625f
        )

    val TAG_SHORTCUT_ICON_ALPHA: ValueProperty<Float> =
        ValueProperty(
            "TAG_UNOCCLUDED_ANIM_SHORTCUT-ICON_ALPHA",
            0.00390625f
        )
    val TAG_SHORTCUT_ICON_SCALE: ValueProperty<Float> =
        ValueProperty(
            "TAG_UNOCCLUDED_ANIM_SHORTCUT-ICON_SCALE",
            0.004f
        )

    val TAG_SHORTCUT_ICON_CIRCLE_ALPHA: ValueProperty<Float> =
        ValueProperty(
            "TAG_UNOCCLUDED_ANIM_SHORTCUT-ICON_CIRCLE_ALPHA",
            0.00390625f
        )
    /**
     * Width and height share the first spring argument 0.9 but differ in the second (0.4 against
     * 0.2), so the two sides follow different springs.
     */
    private val easeShortcutLeashWidth = FolmeEase.spring(0.9f, 0.4f)
    private val easeShortcutLeashHeight = FolmeEase.spring(0.9f, 0.2f)
    private val easeShortcutLeashX = FolmeEase.spring(1f, 0.45f)
    private val easeShortcutLeashY = FolmeEase.spring(1f, 0.35f)
    private val easeShortcutLeashAlpha = FolmeEase.spring(1f, 0.2f)

    private val easeShortcutIconScale = FolmeEase.spring(1f, 0.2f)
    private val easeShortcutIconAlpha = FolmeEase.spring(1f, 0.2f)
    private val easeShortcutIconCircleAlpha = FolmeEase.spring(1f, 0.2f)


    private val animConfigShortcutLeashWidth: AnimConfig =
        AnimSpecialConfig().setEase(easeShortcutLeashWidth)
    private val animConfigShortcutLeashHeight: AnimConfig =
        AnimSpecialConfig().setEase(easeShortcutLeashHeight)
    /**
     * Among the leash configs only X and alpha are delayed, X by 80 and alpha by 50; width, height
     * and Y start at once.
     */
    private val animConfigShortcutLeashX: AnimConfig =
        AnimSpecialConfig().setEase(easeShortcutLeashX).setDelay(80)
    private val animConfigShortcutLeashY: AnimConfig =
        AnimSpecialConfig().setEase(easeShortcutLeashY)
    private val animConfigShortcutLeashAlpha: AnimConfig =
        AnimSpecialConfig().setEase(easeShortcutLeashAlpha).setDelay(50)

    /**
     * Icon scale starts at once, while icon alpha and circle alpha both wait 100, so the scale
     * change begins before either alpha change.
     */
    private val animConfigShortcutIconScale: AnimConfig =
        AnimSpecialConfig().setEase(easeShortcutIconScale)
    private val animConfigShortcutIconAlpha: AnimConfig =
        AnimSpecialConfig().setEase(easeShortcutIconAlpha).setDelay(100)
    private val animConfigShortcutIconCircleAlpha: AnimConfig =
        AnimSpecialConfig().setEase(easeShortcutIconCircleAlpha).setDelay(100)
    
    
    // 蒙层
    val TAG_DEFAULT_LEASH_ALPHA: ValueProperty<*> =
        ValueProperty<Float>(
            "TAG_UNOCCLUDED_ANIM_DEFAULT-LEASH_ALPHA",
            0.00390625f
        )

    val TAG_DEFAULT_LEASH_SCALE: ValueProperty<*> =
        ValueProperty<Float>(
            "TAG_UNOCCLUDED_ANIM_DEFAULT-LEASH_SCALE",
            0.004f
        )

    private val easeDefaultLeashAlpha = FolmeEase.spring(0.95f, 0.2f)
    private val easeDefaultLeashScale = FolmeEase.spring(0.95f, 0.35f)

    private val animConfigDefaultLeashAlpha: AnimConfig =
        AnimSpecialConfig().setEase(easeDefaultLeashAlpha)

    private val animConfigDefaultLeashScale: AnimConfig =
        AnimSpecialConfig().setEase(easeDefaultLeashScale)

    /**
     * These two springs differ only in the second argument: 0.33 for devices rated high, 0.25
     * otherwise.
     */
    private val leashAlphaAsyncEaseHigh: EaseManager.EaseStyle = FolmeEase.spring(1f, 0.33f)
    private val leashAlphaAsyncEaseNoHigh: EaseManager.EaseStyle = FolmeEase.spring(1f, 0.25f)

    /**
     * DeviceHelper.isCpuAndGpuHighLevel() is asked on every call, so the chosen ease follows
     * whatever it returns at that moment.
     */
    fun getLeashAlphaAsyncEase(): EaseManager.EaseStyle {
        return if (DeviceHelper.isCpuAndGpuHighLevel()) leashAlphaAsyncEaseHigh else leashAlphaAsyncEaseNoHigh
    }

    val TAG_LEASH_ALPHA: ValueProperty<*> =
        ValueProperty<Float>(
            "TAG_UNOCCLUDED_ALPHA_HIDE-LEASH_ALPHA",
            0.00390625f
        )
    /**
     * Uses the same spring arguments as easeDefaultLeashAlpha, but is public.
     */
    val leashAlphaHideEase = FolmeEase.spring(0.95f, 0.2f)
}
