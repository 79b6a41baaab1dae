/*
 * Builds and colors the MIUI clock view for one always-on-display template, backed by a
 * TemplateConfig and a FullAodTemplateView. A subclass names the clock style, which seeds
 * currentClockBean at construction. Callers then run initTemplateBean and initClock; the clock's
 * load listener finishes the setup. Wallpaper colors reach the clock in one of two ways:
 * synchronously for rhombus template B, or through the WallpaperCallback path. That path checks
 * the process-wide ColorPickerCache, otherwise picks colors off the caller, and ends in
 * onColorPickComplete and the subclass's updateClockColor.
 */
package com.miui.aod.template.data.template.base

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.miui.aod.R
import com.miui.aod.Utils
import com.miui.aod.template.FullAodTemplateView
import com.miui.aod.template.isRhombusTemplateB
import com.miui.aod.template.updateSvgColor
import com.miui.aod.util.SVGUtils
import com.miui.clock.MiuiClockView
import com.miui.clock.module.ClockBean
import com.miui.clock.module.ClockViewType
import com.miui.clock.rhombus.MiuiRhombusBase
import com.miui.clock.utils.ClockEffectUtils
import com.miui.clock.utils.DeviceConfig
import com.miui.clock.utils.GlobalColorUtils
import com.miui.keyguard.editor.data.bean.ColorValueInfo
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.ColorData
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.color.picker.RhombusAutoColorPicker
import com.miui.keyguard.editor.edit.wallpaper.WallpaperCallback
import com.miui.keyguard.editor.utils.DualClockManager
import com.miui.keyguard.editor.utils.task.Task

import java.util.function.Consumer
import java.util.function.Supplier

abstract class BaseTemplateConfig(
    val templateConfig : TemplateConfig,
    val context: Context,
    val templateView: FullAodTemplateView
) : WallpaperCallback {

    private var colorData: ColorData? = null
    /**
     * These hold the same objects as clockInfo's fields, so edits through either reference affect
     * the config.
     */
    private var primaryColorValueInfo: ColorValueInfo? = null
    private var secondaryColorValueInfo: ColorValueInfo? = null

    protected var miuiClockView: MiuiClockView? = null
        private set

    /**
     * Exposed as a plain field for Java subclasses; it must be set before initTemplateBean to
     * preset the dual clock city.
     */
    @JvmField
    protected var extraParameters : Bundle? = null
    var templateSource : Long = -2
        private set

    open fun initTemplateBean(templateConfig: TemplateConfig) {
        // Runs before the color fields are filled, so the city preset lands on currentClockBean
        // regardless of clockInfo contents.
        if (extraParameters?.containsKey("localCity") == true) {
            currentClockBean.setDualClockLocalCity(extraParameters?.getString("localCity")?.apply {
                Log.i(TAG, "localCity preset: $this")
            })
        }

        // Ensures both color infos exist, so later code can read them without null checks.
        if (templateConfig.clockInfo?.primaryColorValueInfo == null) {
            templateConfig.clockInfo.primaryColorValueInfo = ColorValueInfo()
        }

        if (templateConfig.clockInfo?.secondaryColorValueInfo == null) {
            templateConfig.clockInfo.secondaryColorValueInfo = ColorValueInfo()
        }

        primaryColorValueInfo = templateConfig.clockInfo?.primaryColorValueInfo
        secondaryColorValueInfo = templateConfig.clockInfo?.secondaryColorValueInfo
    }

    /**
     * The colors are overwritten in place, so a second call applies the transform to
     * already-transformed values. Rhombus template B keeps its colors in every case.
     */
    open fun udpateFullAodTextColor(templateConfig: TemplateConfig) {
        if (isFullAodChangePrimaryColor(templateConfig) && !isRhombusTemplateB(currentClockBean)) {
            templateConfig.clockInfo.primaryColor =
                GlobalColorUtils.transformFullAodColor(
                    templateConfig.clockInfo.primaryColor
                )
        }

        if (isFullAodChangeSecondaryColor(templateConfig) && !isRhombusTemplateB(currentClockBean)) {
            templateConfig.clockInfo.secondaryColor =
                GlobalColorUtils.transformFullAodColor(
                    templateConfig.clockInfo.secondaryColor
                )
        }
    }

    private fun isFullAodChangePrimaryColor(templateBean: TemplateConfig): Boolean {
        // For example, "magazine_a" changes only the primary color, while "classic" also changes
        // the secondary (see isFullAodChangeSecondaryColor).
        when (templateBean.clockInfo.templateId) {
            "magazine_a", "magazine_b", "magazine_c" -> return true
            "classic", "rhombus","eastern_a", "eastern_b", "eastern_c" -> return true
            "classic_plus" -> return true
            "oversize_b" -> return true
        }
        return false
    }

    private fun isFullAodChangeSecondaryColor(templateBean: TemplateConfig): Boolean {
        when (templateBean.clockInfo.templateId) {
            "classic", "rhombus","eastern_a", "eastern_b" -> return true
            "magazine_c", "oversize_b" -> return true
        }
        return false
    }

    /**
     * getClockStyleType runs while the base constructor is still running, so a subclass's own
     * fields are not yet initialized when it is called.
     */
    val currentClockBean = ClockBean(getClockStyleType())
    protected  var clock: View? = null
        private set
    private var autoColorPicker: AutoColorPicker? = null
    /**
     * Captured once at construction; onWindowFocusChanged is what refreshes it.
     */
    var isDualClock = DualClockManager.isDualClockAvailable(context)
        private set
    protected  var successUpdateClockView = false

    fun setAutoColorPicker(autoColorPicker: AutoColorPicker?) {
        this.autoColorPicker = autoColorPicker
    }

    abstract fun getClockStyleType(): String
    open  fun getBackContentLayer(): View? {
        return templateView.getBackContentLayer()
    }
    open  fun backContentLayerId(): Int {
        return 0
    }
    open  fun initForeClock(templateView: FrameLayout) {}
    open  fun foreContentLayerId(): Int {
        return 0
    }
    /**
     * Does nothing until initClock has found a clock view.
     */
    open  fun onClockInfoUpdate() {
        if (miuiClockView != null) {
            miuiClockView!!.setClockBean(currentClockBean)
        }
    }

    fun initClock() {
        val view = templateView.findViewById<MiuiClockView>(R.id.clock)
        miuiClockView = view
        // Without an R.id.clock view, miuiClockView stays null and no listeners are installed.
        if (view == null) return
        view.ignoreAccessibilityScale(true)
        var aodDisplayMode = 0
        // For example, when Utils.isFsAodSameToLock is true the clock is initialized with mode 32
        // instead of 0.
        if (Utils.isFsAodSameToLock(view.context)) {
            aodDisplayMode = 32
        }
        view.init(currentClockBean, aodDisplayMode, true)
        // Rhombus template B picks colors on the calling thread and recolors its SVG on every time
        // tick.
        if (isRhombusTemplateB(currentClockBean)) {
            initColorData()
            view.setTimeUpdateListener {
                view.updateSvgColor()
            }
        }
        // Order matters: the SVG resource is set before the subclass hook and the recolor run.
        view.setLoadListener {
            clock = view.getChildAt(0) //保存模板钟表引用
            updateSvgResource(view)
            onMiuiClockViewCreated()
            view.updateSvgColor()
        }
    }

    open fun onMiuiClockViewCreated() {
    }

    open fun createAutoColorPicker(): AutoColorPicker? {
        return null
    }

    abstract fun updateClockColor(pickColor: ColorData)
    /**
     * Yields null when the config carries no current wallpaper.
     */
    private fun initColorData() {
        val rhombusAutoColorPicker = RhombusAutoColorPicker(
            context, "rhombus",
            currentClockBean
        )
        val wallpaperForPickColor: Bitmap? = templateConfig.wallpaperInfo?.currentWallpaper

        colorData = if (wallpaperForPickColor != null) {
            rhombusAutoColorPicker.pickColor(wallpaperForPickColor)
        } else {
            null
        }
    }

    private fun updateSvgResource(miuiClockView: MiuiClockView) {
        // Only rhombus clock views are handled; any other view type returns here.
        val rhombusView =
            miuiClockView.getIClockView(ClockViewType.ALL_VIEW) as? MiuiRhombusBase
                ?: return
        if (rhombusView.style == null || miuiClockView.clockBean == null) {
            return
        }
        val style = rhombusView.style
        val clockBean = miuiClockView.clockBean
        // Styles 1, 2, 3, 4 and 7 each get an SVG resource, and style 2 also gets a colon
        // drawable. Other styles keep their existing resources.
        when (clockBean.style) {
            1 -> style.setUserDefinedResource(SVGUtils.SVG_A_RESOURCE)
            2 -> {
                style.setUserDefinedResource(SVGUtils.SVG_B_RESOURCE)
                style.setUserDefinedColonResource(R.drawable.node_4_svgx)
            }

            3 -> style.setUserDefinedResource(SVGUtils.SVG_C_RESOURCE)
            4 -> style.setUserDefinedResource(SVGUtils.SVG_D_RESOURCE)
            7 -> style.setUserDefinedResource(SVGUtils.SVG_G_RESOURCE)
        }
    }

    private fun startPickColorFromWallpaper(
        bitmap: Bitmap?,
        fromWallpaperUpdate: Boolean,
        isFromBlur: Boolean = false,
    ) {
        if (null == bitmap) {
            Log.w(TAG, "startPickColorFromWallpaper: bitmap is null")
            return
        }
        // The cache is not keyed by bitmap, so once any instance has cached a result, every later
        // call reuses it.
        if (completeWithCacheColor(fromWallpaperUpdate)) return

        // Picking runs inside Task.create and the result goes to post. An exception, or a missing
        // autoColorPicker, yields null and only a warning.
        Task.create(Supplier<ColorData?> {
            try {
                autoColorPicker?.pickColor(bitmap, isFromBlur)
            } catch (e: Exception) {
                Log.w(TAG, "startPickColorFromWallpaper: $e")
                null
            }
        })
            .post(Consumer<ColorData?> { colorData: ColorData? ->
                if (null != colorData) {
                    ColorPickerCache.cacheMyColorData(colorData)
                    onColorPickComplete(colorData, fromWallpaperUpdate)
                } else {
                    Log.w(TAG, "startPickColorFromWallpaper: data is null")
                }
            })
    }

    protected fun completeWithCacheColor(fromWallpaperUpdate: Boolean): Boolean {
        val colorData = ColorPickerCache.myColorData()
        return if (null != colorData) {
            Log.i(TAG, "startPickColorFromWallpaper: use cache")
            onColorPickComplete(colorData, fromWallpaperUpdate)
            true
        } else {
            false
        }
    }

    protected open fun onColorPickComplete(data: ColorData, fromWallpaperUpdate: Boolean) {
        val needDarkClockArea = needDarkClockArea()
        // The flag is inverted here: when needDarkClockArea is true, all three dark-area flags
        // become false; otherwise they take data.darkClockArea.
        val darkArea = if (needDarkClockArea) false else data.darkClockArea
        templateConfig.clockInfo?.isDarkClockArea = darkArea
        // A new ColorData is built, so the cached instance's own flags are not changed by this
        // method.
        val copied = ColorData(
            clockPalette = data.clockPalette,
            signaturePalette = data.signaturePalette,
            darkClockArea = darkArea,
            darkNotificationArea = darkArea,
            darkSignatureArea = darkArea,
            randomColorType = data.randomColorType
        )
        updateClockColor(copied)
    }

    /**
     * This evaluates as (blur-mix effect AND device blur support) OR dual clock. For example, a
     * dual clock yields true regardless of the effect.
     */
    private fun needDarkClockArea() =
        ClockEffectUtils.isBlurMixType(miuiClockView?.clockStyleInfo?.clockEffect ?: 0) &&
            DeviceConfig.supportBackgroundBlur(context) || miuiClockView?.isDualClock == true

    /**
     * Only gaining focus rechecks availability. It returns true exactly when the dual clock state
     * flipped, after updating isDualClock.
     */
    fun onWindowFocusChanged(hasFocus: Boolean): Boolean {
        if (hasFocus) {
            val dualClockAvailable = DualClockManager.isDualClockAvailable(context)
            if (dualClockAvailable != isDualClock) {
                isDualClock = !isDualClock
                return true
            }
        }
        return false
    }

    override fun onFirstBindWallpaper(bitmap: Bitmap?) {
        val wallpaperForPickColor =  templateConfig.wallpaperInfo?.currentWallpaper
        Log.i(TAG, "bitmap=${bitmap}, wallpaperForPickColor=${wallpaperForPickColor}")
        // The config's current wallpaper wins over the callback's bitmap. The call is marked as
        // coming from a wallpaper update.
        startPickColorFromWallpaper(wallpaperForPickColor ?: bitmap, true)
    }

    override fun onGestureWallpaperEnd(bitmap: Bitmap?) {
        // do nothing default
    }

}
