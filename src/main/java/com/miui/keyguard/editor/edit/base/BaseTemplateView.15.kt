package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.HandlerThread
import android.util.Log
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import com.miui.clock.MiuiClockController
import com.miui.fastplayer.FastPlayer
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.aiwapper.IAIWallPaperChangeListener
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.WallpaperCallback
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.TalkBackUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.view.AutoBottomSheet
import com.miui.keyguard.editor.view.WallpaperFilterView
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.animation.Folme

abstract class BaseTemplateView(context: Context) : FrameLayout(context),
    EditorActivity.NavigationActionListener, EditCallback, WallpaperCallback,
    TemplateApplier.ApplyCallback, ExitAnimationPerformer,
    MiuiClockController.MiuiClockInfoListener,
    CombineEditListener, IAIWallPaperChangeListener {

    companion object {
        /**
         * Held in the companion object, so one flag is shared by every template view in the
         * process, not kept per instance.
         */
        private var edited = false
    }

    private val TAG = "Keyguard-Editor-BaseTemplateView"
    private var templateConfig: CommonConfig? = null
    private var editFragment: EditFragment? = null
    private var isClockTemplateChanged = false
    private var isDualClock = false
    private var initFinish = false
    protected var colorModes: ColorModes? = null
    private var worker: HandlerThread? = null
    private var applyAnimationPerformer: ExitAnimationPerformer? = null
    private var combineEditListener: CombineEditListener? = null
    internal var miuiClockView: BaseClockView? = null
    private var onCancelDialogNegativeClick: (() -> Unit)? = null
    internal var produceVideoFastPlayer: FastPlayer? = null
    private var wallpaperFilterAutoBottomSheet: AutoBottomSheet? = null
    private var wallpaperFilterView: WallpaperFilterView? = null
    private var wallpaperLayer: View? = null
    private var isDismissTemplateTitle = true
    internal var editable = true

    protected open fun applyTemplateInfo() {
        miuiClockView?.applyTemplateInfo(templateConfig?.lockscreenInfo)

        templateConfig?.lockscreenInfo?.wallpaperInfo?.let {
            it.subjectBitmap = getSubjectInfo()?.bitmap
            val resourceType = it.resourceType
            // The small-sensor wallpaper is used only when the resource type needs it and one is
            // present. Otherwise the regular current wallpaper is used.
            val wallpaperBmp = if (Wallpaper.needSmallSensorWallpaper(resourceType, context) &&
                templateConfig?.lockscreenInfo?.wallpaperInfo?.currentSmallSensorWallpaper != null
            ) {
                templateConfig?.lockscreenInfo?.wallpaperInfo?.currentSmallSensorWallpaper
            } else {
                templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper
            }
            // If there is no wallpaper layer or it gives no position, the existing positionInfo is
            // kept.
            getWallpaperLayer<IWallpaperLayer>()?.getPosition(wallpaperBmp)?.let { pos ->
                it.positionInfo = pos
            }
        }
    }

    /**
     * 只有用户操作后才需要记录templateConfig变化。
     */
    fun markEdited() {
        // Only user-driven changes count. A change that arrives before initFinish is set records
        // false, so setup work never marks the template as edited.
        if (editFragment?.isUserOperation == true) {
            edited = initFinish
        }
    }

    fun markClockTemplateChanged(isClockTemplateChanged: Boolean) {
        this.isClockTemplateChanged = isClockTemplateChanged
    }

    open fun onStart() {
        getWallpaperLayer<CombinedWallpaperView>()?.requestRender()
    }

    open fun onDestroy() {
        val templateId = templateConfig?.lockscreenInfo?.clockInfo?.templateId
        Log.i(TAG, "Template $templateId Destroyed")
        removeClockLoadListener()
        setEditModeChangedListener(null)
        applyAnimationPerformer = null
        setWallpaperPickerLauncher(null)
        getWallpaperLayer<CombinedWallpaperView>()?.releaseRender()
        onCancelDialogNegativeClick = null
        Folme.clean(this)
        releaseFastPlayer()
        produceVideoFastPlayer?.release()
        // quitSafely lets messages that are already due finish before the thread stops, instead of
        // dropping them.
        worker?.quitSafely()
        dismissCancelDialog()
        // The clock view is destroyed before its bottom sheets are reset.
        getClockLayer<BaseClockView>()?.apply {
            destroy()
            resetAllBottomSheet()
        }
    }

    fun removeClockLoadListener() {
        getClockLayer<BaseClockView>()?.apply {
            removeClockLoadListener()
        }
    }

    open fun addMiuiClockViewInitListener(listener: Runnable) {
        getClockLayer<BaseClockView>()?.apply {
            addMiuiClockViewInitListener(listener)
        }
    }

    open fun resetAllBottomSheet() {
        isDismissTemplateTitle = true
        wallpaperFilterAutoBottomSheet?.reset()
        wallpaperFilterAutoBottomSheet = null
        wallpaperFilterView = null
        getClockLayer<BaseClockView>()?.apply {
            resetAllBottomSheet()
        }
        combineEditListener?.onDismissKeyboard()
    }

    fun resetStyleEditor() {
        getClockLayer<BaseClockView>()?.apply {
            resetStyleEditor()
        }
    }

    private fun sheetMarginBottom(): Int {
        // Falls back to 0 when there is no clock layer.
        return getClockLayer<BaseClockView>()?.sheetMarginBottom() ?: 0
    }

    private fun initTemplateBean(miuiClockView: BaseClockView?, templateConfig: TemplateConfig) {
        miuiClockView?.initTemplateBean(templateConfig)
    }

    private fun exitEdite() {
        getClockLayer<BaseClockView>()?.apply {
            exitEdite()
        }
    }

    open fun getHideViewInScreenShot(): List<View>? {
        return getClockLayer<BaseClockView>()?.getHideViewInScreenShot()
    }

    open fun switchTips(isShowTips: Boolean) {
        getClockLayer<BaseClockView>()?.apply {
            switchTips(isShowTips)
        }
    }

    open fun hideAllFrame() {
        // When the view is not editable, frame and tip visibility calls are ignored.
        if (editable) {
            getClockLayer<BaseClockView>()?.apply {
                hideAllFrame()
            }
        }
    }

    open fun showAllFrame() {
        if (editable) {
            getClockLayer<BaseClockView>()?.apply {
                showAllFrame()
            }
        }
    }

    open fun scaleTipsIsVisible(isVisible: Boolean) {
        if (editable) {
            getClockLayer<BaseClockView>()?.apply {
                scaleTipsIsVisible(isVisible)
            }
        }
    }

    private fun exitEditFrame() {
        getClockLayer<BaseClockView>()?.apply {
            exitEditFrame()
        }
    }

    fun setExtraParameters(extraParameters: Bundle?) {
        getClockLayer<BaseClockView>()?.apply {
            setExtraParameters(extraParameters)
        }
    }

    /**
     * 背景图 paletter change
     */
    protected open fun checkColorModesChanged(bitmapParam: Bitmap?, cropped: Boolean) {
        // The palette is computed on Dispatchers.Default, then compared and stored back on the
        // view model's scope. A null result, or one equal to the current modes, leaves colorModes
        // unchanged and sends no callback.
        EditorActivityViewModel.getCoroutineScope(context).launch {
            val newColorModes = withContext(Dispatchers.Default) {
                loadColorModes(bitmapParam, cropped)
            }
            if (newColorModes != null && newColorModes != colorModes) {
                colorModes = newColorModes
                onColorModesChanged(newColorModes)
            }
        }
    }

    internal fun getActualBitmap(bitmapParam: Bitmap?): Bitmap? {
        if (bitmapParam == null) {
            Log.d(TAG, "getActualBitmap bitmap is null")
            return null
        }
        // Only pads crop to the visible position rect. Other devices always get the full bitmap
        // back.
        if (DeviceUtil.isPad()) {
            val wallpaperView = getWallpaperLayer<IWallpaperLayer>() as? CombinedWallpaperView
            wallpaperView?.gestureManager?.getPositionRect(bitmapParam)?.let { rectF ->
                val bitmapWidth = bitmapParam.width
                val bitmapHeight = bitmapParam.height
                Log.d(TAG, "rectF=$rectF bitmap.width=$bitmapWidth bitmap.height=$bitmapHeight")
                // Crop only when the position rect lies within the bitmap
                if (!(bitmapWidth < rectF.right || bitmapHeight < rectF.bottom)) {
                    // Arguments go in left, right, top, bottom order, not the left, top, right,
                    // bottom order of RectF.
                    val actualWallpaperBitmap = BitmapUtil.cropBitmap(
                        bitmapParam,
                        rectF.left.toInt(),
                        rectF.right.toInt(),
                        rectF.top.toInt(),
                        rectF.bottom.toInt()
                    )
                    // If the crop fails, the uncropped bitmap is returned below.
                    if (actualWallpaperBitmap != null) {
                        return actualWallpaperBitmap
                    }
                }
            }
        }
        return bitmapParam
    }

    open fun resetColorModes() {
        (colorModes)?.let {
            onColorModesChanged(it)
        }
        checkColorModesChanged(
            templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper,
            false
        )
    }

    protected open fun onColorModesChanged(colorModes: ColorModes) {
        // In dual-clock mode the clock keeps its own colours, but the scale hint still follows the
        // wallpaper.
        if (!isDualClock) miuiClockView?.setColorMode(colorModes.wallpaper)
        miuiClockView?.setScaleTipsColorMode(colorModes.scaleHint)
    }

    open fun inTalkBackCloseDialogs(vararg dialog: AutoBottomSheet) {
        val autoSheets = getClockLayer<BaseClockView>()?.getAutoBottomSheetList()
        val isTalkBackMode =
            TalkBackUtil.isTalkBackEnabled((context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager))
        // Sheets are force-closed only when TalkBack is on and the screen is a pad or a large
        // foldable.
        if (isTalkBackMode && (DeviceUtil.isPad() || DeviceUtil.isFoldLargeScreen(context))) {
            autoSheets?.forEach {
                // Cleared before each dismiss, so it is already false while the sheets close.
                // resetAllBottomSheet sets it back to true.
                isDismissTemplateTitle = false
                it?.dismiss()
            }
            isDismissTemplateTitle = false
            wallpaperFilterAutoBottomSheet?.dismiss()
            getClockLayer<BaseClockView>()?.resetSpecialBottomSheet(true)
        }
    }

    protected open fun applyPrimaryMode() {
        getClockLayer<BaseClockView>()?.applyPrimaryMode()
    }

    protected open fun applySecondaryMode() {
        getClockLayer<BaseClockView>()?.applySecondaryMode()
    }

    /**
     * Returns null when there is no clock layer or it creates no handler.
     */
    protected open fun createColorPickHandler(): ColorPickHandler? {
        (getClockLayer<BaseClockView>()?.createColorPickHandler()
            ?: return null).let { return it }
    }

    protected open fun createAutoColorPicker(): AutoColorPicker? {
        return getClockLayer<BaseClockView>()?.createAutoColorPicker()
    }

    open fun aboveWallpaperLayers(): List<View> {
        val baseClockView = getClockLayer<BaseClockView>()
        // The doodle template leaves out the hierarchy layer between the clock's back and fore
        // layers. The screenshot list below always includes it.
        val isDoodle = getTemplateId() == "doodle"
        return if (isDoodle) {
            listOfNotNull(
                baseClockView?.getBackContentLayer(),
                baseClockView?.getForeContentLayer(),
            )
        } else {
            // Order is back content, hierarchy, fore content. Null layers are dropped, so the list
            // may be shorter than three.
            listOfNotNull(
                baseClockView?.getBackContentLayer(),
                getHierarchyLayer(),
                baseClockView?.getForeContentLayer(),
            )
        }
    }

   /**
    * Unlike aboveWallpaperLayers, this does not special-case doodle.
    */
   open fun getLayersForScreenshot(): List<View> {
        val baseClockView = getClockLayer<BaseClockView>()
        return listOfNotNull(
            baseClockView?.getBackContentLayer(),
            getHierarchyLayer(),
            baseClockView?.getForeContentLayer(),
        )
    }

    open fun onForwardTransitionComplete() {
        // The bar is refreshed before entering full screen.
        refreshBar()
        enterFullScreen()
    }

    open fun onBackwardTransitionStart() {
        exitFullScreen(false)
    }
}
