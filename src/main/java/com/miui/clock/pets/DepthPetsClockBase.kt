/*
 * Base view for the pets clocks that turns a style info and a color palette into colors on screen.
 * Setting style info stores it as DepthPetsClockBaseInfo and clears color effects. setClockPalette
 * then does one of two things: it applies high-contrast text colors, or it hands the palette to
 * the shared palette manager and repaints through updateColor, adding blend colors when advanced
 * visual effects are supported. Subclasses draw to their own views through updateClockColor and
 * updateClockBlendColor.
 */
package com.miui.clock.pets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import com.miui.clock.MiuiGalleryBaseClock
import com.miui.clock.R
import com.miui.clock.module.ClockStyleInfo
import com.miui.clock.palette.ClockPaletteManager
import com.miui.clock.palette.SystemState
import com.miui.clock.utils.DeviceConfig

abstract class DepthPetsClockBase(context: Context, attrs: AttributeSet?) :
    MiuiGalleryBaseClock(context, attrs) {

    protected var mInfo: DepthPetsClockBaseInfo? = null
    protected val paletteManager: ClockPaletteManager = ClockPaletteManager("depth_pets")

    override fun setClockStyleInfo(info: ClockStyleInfo?) {
        super.setClockStyleInfo(info)
        // The info must be a non-null DepthPetsClockBaseInfo; null or any other ClockStyleInfo
        // type makes this cast throw.
        mInfo = info as DepthPetsClockBaseInfo
        clearColorEffect(false)
    }

    override fun setClockPalette(
        type: Int,
        isDark: Boolean,
        palette: MutableMap<String, Int>?,
        forceUpdate: Boolean
    ) {
        super.setClockPalette(type, isDark, palette, forceUpdate)
        // Nothing is painted until style info has been set and a palette is supplied.
        val info = mInfo ?: return
        if (palette == null) {
            return
        }
        val systemState = SystemState(
            DeviceConfig.supportBackgroundBlur(mContext),
            DeviceConfig.isHighTextContrastEnabled(mContext),
            info.isSuperSaveOpen,
            DeviceConfig.supportAdvanceVisualEffect(mContext)
        )
        // High text contrast or super save skips the palette manager and the blend colors
        // entirely.
        if (DeviceConfig.isHighTextContrastEnabled(mContext) || info.isSuperSaveOpen) {
            updateHighTextColors(info)
            return
        }
        paletteManager.setClockPalette(systemState, info, !isDark, palette)
        updateColor()
        // Blend colors are applied after the plain colors, and only on devices that report
        // advanced visual effect support.
        if (systemState.advancedVisualEnabled) {
            updateClockBlendColor(info.getBlendColor(), info.getSecondaryBlendColor())
        }
    }

    override fun updateColor() {
        val mInfo = mInfo
        if (mInfo != null) {
            updateClockColor(mInfo.getPrimaryColor(), mInfo.getSecondaryColor())
        }
    }

    override fun getNotificationClockBottom() = if(mMagazineInfoVisible) {
        getDimen(R.dimen.miui_depth_pets_magazine_notification_margin_top)
    } else {
        getDimen(R.dimen.miui_depth_pets_notification_margin_top)
    }

    override fun getGalleryGravity() = Gravity.CENTER_HORIZONTAL

    /**
     * Falls back to white while no style info is set.
     */
    override fun getMagazineColor() = mInfo?.originMagazineColor ?: Color.WHITE

    override fun onLanguageChanged() {
        updateViewsLayoutParams()
    }
}
