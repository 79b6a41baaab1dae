/*
 * Recolors the vector-drawn digits and colons of a clock view for full always-on display and
 * applies blur blend or color-effect settings, only for clocks whose template id is "rhombus".
 * updateSvgColor picks a path by rhombus style and blur mode, feeds per-digit colors into
 * updateClockViewColor, then hands off to updateRhombusClockEffect. updateClockViewColor reaches
 * into an AnimatedVectorDrawable by reflection to set stroke and fill colors on two named path
 * targets, with the fill darkened in HCT space by transformFullAodColor.
 */
package com.miui.aod.template

import android.graphics.Color
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.view.View
import com.miui.clock.MiuiClockNumberView
import com.miui.clock.MiuiClockView
import com.miui.clock.hct.Hct
import com.miui.clock.hct.HctSolver
import com.miui.clock.module.ClockBean
import com.miui.clock.module.ClockViewType
import com.miui.clock.rhombus.MiuiRhombusClock
import com.miui.clock.rhombus.MiuiRhombusClockBaseInfo
import com.miui.clock.utils.ClockEffectUtils
import com.miui.clock.utils.DeviceConfig
import com.miui.clock.utils.GlobalColorUtils
import com.miui.clock.utils.MiuiBlurUtils

fun MiuiClockView.updateSvgColor() {
    if (this.clockStyleInfo == null || this.clockBean == null) {
        return
    }
    // Non-B rhombus styles change only here, and only their blend effect in blur-mix mode; other
    // templates pass through both branches untouched.
    if (isRhombusTemplateExceptB(this.clockBean) && ClockEffectUtils.isBlurMixType(this.clockStyleInfo.clockEffect)) {
        updateRhombusClockEffect()
        return
    }
    if (isRhombusTemplateB(this.clockBean)) {
        val hourAndMinuteColor = (this.clockStyleInfo as? MiuiRhombusClockBaseInfo)?.getHourAndMinuteColor(this.context) ?: return
        // A non-null value replaces the computed stroke color in updateClockViewColor; null lets
        // the stroke fall back to the darkened base color.
        val defaultWhite = if (DeviceConfig.supportBackgroundBlur(this.context) && ClockEffectUtils.isBlurMixType(this.clockStyleInfo.clockEffect)) -1 else null
        this.getIClockView(ClockViewType.HOUR1).updateClockViewColor(hourAndMinuteColor[0], defaultWhite)
        this.getIClockView(ClockViewType.HOUR2).updateClockViewColor(hourAndMinuteColor[0], defaultWhite)
        this.getIClockView(ClockViewType.MIN1).updateClockViewColor(hourAndMinuteColor[1], defaultWhite)
        this.getIClockView(ClockViewType.MIN2).updateClockViewColor(hourAndMinuteColor[1], defaultWhite)
        val colonBackgroundColor = if (DeviceConfig.supportBackgroundBlur(this.context) && ClockEffectUtils.isBlurMixType(this.clockStyleInfo.clockEffect)) {
            Color.parseColor("#FF4242")
        } else {
            null
        }
        val colonColor = (this.clockStyleInfo as MiuiRhombusClockBaseInfo).getSecondaryColor()
        this.getIClockView(ClockViewType.COLON1).updateClockViewColor(colonColor, colonBackgroundColor)
        this.getIClockView(ClockViewType.COLON2).updateClockViewColor(colonColor, colonBackgroundColor)
        // Runs after recoloring so the blend or effect settings apply on top of the new colors.
        updateRhombusClockEffect()
    }
}

/**
 * Handles only an AnimatedVectorDrawable: a number view's own drawable comes first, then the view
 * background with its tint cleared so tint does not override the path colors; anything else
 * returns without invalidating.
 */
private fun View.updateClockViewColor(defaultColor: Int, background: Int?) {
    val drawable: Drawable? = when {
        this is MiuiClockNumberView && vectorDrawable is AnimatedVectorDrawable -> vectorDrawable as AnimatedVectorDrawable
        this.background is AnimatedVectorDrawable -> this.background?.apply { setTintList(null) }
        else -> null
    }
    if (drawable == null) {
        return
    }

    // Reach the path targets of the underlying vector drawable through hidden APIs
    val vectorDrawable = AnimatedVectorDrawable::class.java.getMethod("getVectorDrawable").invoke(drawable) as VectorDrawable
    val getTargetByName = VectorDrawable::class.java.getDeclaredMethod("getTargetByName", String::class.java).apply { isAccessible = true }
    val targetW = getTargetByName.invoke(vectorDrawable, "_R_G_L_0_G_D_1_P_0")
    // The fill target is looked up only when the stroke target exists; a drawable without it gets
    // no color change but is still invalidated.
    if (targetW != null) {
        targetW.javaClass.getDeclaredMethod("setStrokeColor", Integer.TYPE).apply { isAccessible = true }
            .invoke(targetW, background ?: GlobalColorUtils.transformFullAodColor(defaultColor))
        getTargetByName.invoke(vectorDrawable, "_R_G_L_0_G_D_0_P_0")?.let {
            targetW.javaClass.getDeclaredMethod("setFillColor", Integer.TYPE).apply { isAccessible = true }
                .invoke(it, transformFullAodColor(defaultColor))
        }
    }
    this.invalidate()
}

/**
 * Keeps hue and chroma and scales tone to 30 percent, e.g. a tone of 80 becomes 24.
 */
fun transformFullAodColor(defaultColor: Int): Int {
    val hctResult = Hct.fromInt(defaultColor)
    return HctSolver.solveToInt(hctResult.getHue(), hctResult.getChroma(), hctResult.getTone() * 0.3)
}

fun MiuiClockView.updateRhombusClockEffect() {
    val supportBgBlur = DeviceConfig.supportBackgroundBlur(this.context)
    if (!supportBgBlur) return

    val isBlurMixType = ClockEffectUtils.isBlurMixType(this.clockStyleInfo.getClockEffect())
    if (isBlurMixType) {
        // All four digit views get the same full AOD blend color; the colons are left out.
        MiuiBlurUtils.setMemberBlendColor(this.getIClockView(ClockViewType.HOUR1), false, this.clockStyleInfo.getFullAodBlendColor())
        MiuiBlurUtils.setMemberBlendColor(this.getIClockView(ClockViewType.HOUR2), false, this.clockStyleInfo.getFullAodBlendColor())
        MiuiBlurUtils.setMemberBlendColor(this.getIClockView(ClockViewType.MIN1), false, this.clockStyleInfo.getFullAodBlendColor())
        MiuiBlurUtils.setMemberBlendColor(this.getIClockView(ClockViewType.MIN2), false, this.clockStyleInfo.getFullAodBlendColor())
    } else {
        val isDifferenceType = ClockEffectUtils.isDifferenceType(this.clockStyleInfo.getClockEffect())
        // Clearing applies only to style B, and only when the whole-clock view is a
        // MiuiRhombusClock.
        if (isDifferenceType && isRhombusTemplateB(this.clockBean)) {
            this.getIClockView(ClockViewType.ALL_VIEW)?.let {
                (it as? MiuiRhombusClock)?.clearColorEffect(true)
            }
        }
    }
}

fun isRhombusTemplate(clockBean: ClockBean): Boolean = clockBean.templateId != null && clockBean.templateId == "rhombus"

/**
 * Both this and the next check require the rhombus template, so other templates match neither.
 */
fun isRhombusTemplateB(clockBean: ClockBean): Boolean = isRhombusTemplate(clockBean) && clockBean.style == 2

fun isRhombusTemplateExceptB(clockBean: ClockBean): Boolean = isRhombusTemplate(clockBean) && clockBean.style != 2
