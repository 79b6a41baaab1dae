package com.miui.keyguard.editor.edit.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.miui.clock.MiuiClockController
import com.miui.clock.MiuiClockView
import com.miui.clock.module.ClockBean
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.ActivityUIAdapter
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.template.WallpaperInfoType
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.aiwapper.IAIWallPaperChangeListener
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.WallpaperCallback
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.segment.SegmentInfo
import com.miui.keyguard.editor.view.CenterCropDrawable
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel

import kotlin.Pair

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BaseTemplateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs),
    EditorActivity.NavigationActionListener,
    EditCallback,
    WallpaperCallback,
    ExitAnimationPerformer,
    MiuiClockController.MiuiClockInfoListener,
    CombineEditListener,
    IAIWallPaperChangeListener,
    TemplateApplier.ApplyCallback {

    companion object {
        private const val TAG = "Keyguard-Editor-BaseTemplateView"
    }

    private var colorPickHandler: ColorPickHandler? = null

    internal var primaryButtonBar: TemplateButtonBar? = null
    internal var editable: Boolean = true

    protected open fun clearEditeFocus() {
    }

    private var isDualClock = false

    private fun updateEditorTime() {
        getClockLayer<BaseClockView>()?.realtimeEditor?.onTimeUpdate()
    }

    private inner class TimeUpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.action?.let {
                // ACTION_TIME_TICK reaches only receivers registered at runtime, which is why
                // registration happens in code.
                if (TextUtils.equals(it, Intent.ACTION_TIME_TICK) || TextUtils.equals(
                        it,
                        Intent.ACTION_TIME_CHANGED
                    )
                ) {
                    updateEditorTime()
                }
            }
        }
    }

    private val timeUpdateReceiver: TimeUpdateReceiver = TimeUpdateReceiver()
    private var editFragment: EditFragment? = null
    private var previousTemplateId: String? = null
    private var previousMagicType = 0
    private var wallpaperLayer: View? = null

    private fun handleDoodleTemplate(isAppearing: Boolean, currentTemplateId: String?) {
        // Saved only when arriving from another template, so repeated appear calls while doodle is
        // current keep the value from before entry.
        if (isAppearing && previousTemplateId != "doodle") {
            // Save previous magic type when entering doodle template 
            previousMagicType = getWallpaperLayer<IWallpaperLayer>()?.currentMagicType() ?: 0
        }

        if (isAppearing) {
            // Disable glass shader when entering doodle template
            getWallpaperLayer<IWallpaperLayer>()?.switchGlassShader(0, null)
        } else if (previousTemplateId == "doodle" &&
                    currentTemplateId != "doodle") {
            // Restore previous magic type when leaving doodle template
            getWallpaperLayer<IWallpaperLayer>()?.switchGlassShader(previousMagicType, null)
        }
    }

    var templateConfig: CommonConfig? = null

    protected open fun onPositionInfoChanged() {
    }

    open fun updateHierarchyButton(type: Int) {

    }

    private fun registerTimeUpdateBroadcast() {
        Log.i(TAG, "registerTimeUpdateBroadcast: editable=$editable")
        // Keep this in step with unregistering. Both skip when the view is not editable.
        if (!editable) return

        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_TICK)
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        try {
            context.registerReceiver(timeUpdateReceiver, filter)
        } catch (e: Exception) {
            Log.e(TAG, "registerTimeUpdateBroadcast: ", e)
        }
    }

    private fun unRegisterTimeUpdateBroadcast() {
        Log.i(TAG, "unRegisterTimeUpdateBroadcast: editable=$editable")
        if (!editable) return

        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException.
            // It is logged here instead of propagating.
            context.unregisterReceiver(timeUpdateReceiver)
        } catch (e: Exception) {
            Log.e(TAG, "unRegisterTimeUpdateBroadcast: ", e)
        }
    }

    protected open fun initHierarchyButton(primaryButtonBar: TemplateButtonBar) {
    }

    open fun getSubjectInfo(): SegmentInfo? {
        return null
    }

    fun isCreateForScreenShot(): Boolean {
        // True only when the view was built with a screenshot context.
        return context is DeviceScreenshotHelper.ScreenshotContext
    }

    protected open fun createDepthVideoForegroundLayer(context: Context, config: TemplateConfig?, forPreview: Boolean): View? {
        return null
    }

    protected open fun createHierarchyLayer(context: Context, config: TemplateConfig?): View? {
        return null
    }

    fun updateWallPaper(info: WallpaperInfo?) {
        if (info != null) {
            templateConfig?.lockscreenInfo?.wallpaperInfo = info
            getWallpaperLayer<IWallpaperLayer>()?.let {
                // Only a CombinedWallpaperView is switched, although the config is updated for any
                // layer.
                if (it is CombinedWallpaperView) {
                    it.switchWallpaperView(
                        templateConfig!!.lockscreenInfo!!.wallpaperInfo!!,
                        templateConfig!!.lockscreenInfo!!.wallpaperInfo!!.getCurrentWallpaper(),
                        null,
                        false,
                        false,
                        null,
                        editable
                    )
                    val currentWallpaper = templateConfig!!.lockscreenInfo!!.wallpaperInfo!!.getCurrentWallpaper()
                    if (currentWallpaper != null) {
                        it.setBackgroundDrawable(CenterCropDrawable(currentWallpaper))
                    }
                }
            }
        }
    }

    open fun initAIWallPaperManager() {

    }

    open fun addAIGenerateButton() {

    }

    open fun onStop() {

    }

    open fun startCheckDepthVideoAvoid() {
    }

    override fun onClockBeanChange(bean: ClockBean?, flag: Boolean) {
    }

    override fun onDualClockChange(dualClock: Boolean) {
    }

    override fun onMiuiClockInfoChange(bean: ClockBean?, flag: Boolean) {
    }

    /**
     * The clock layer receives the new configuration before this view handles it.
     */
    fun updataClockConfig(newConfig: Configuration) {
        getClockLayer<BaseClockView>()?.dispatchConfigurationChanged(newConfig)
        onConfigurationChanged(newConfig)
    }

    /**
     * Final, so subclasses hook in through onScreenSizeChanged and
     * onScreenSizeChangedWhenEditable.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onScreenSizeChanged(newConfig)
        if (editable) {
            if (!DeviceUtil.isPhone()) {
                ActivityUIAdapter.correctActivityResource(context)
            }
            updatePivot()
            // With dual clocks, the editable resize step for the clock layer and button bar margin
            // is skipped.
            if (!isDualClock) {
                onScreenSizeChangedWhenEditable(newConfig)
            }
            colorPickHandler?.onConfigurationChanged()
            // Home wallpaper info is used only when the current info is the home wallpaper and the
            // home screen does not follow the lock screen. Otherwise lock screen info is used.
            val wallpaperInfo = if (getWallpaperInfo()?.infoType == WallpaperInfoType.HOME_WALLPAPER && !homeFollowWapper)
                templateConfig?.homeInfo?.wallpaperInfo
            else
                templateConfig?.lockscreenInfo?.wallpaperInfo
            if (wallpaperInfo != null && wallpaperInfo.resourceType.equals("video")) {
                val view = getWallpaperLayer<IWallpaperLayer>() as CombinedWallpaperView
                view.switchWallpaperView(
                    wallpaperInfo,
                    wallpaperInfo.getCurrentWallpaper(),
                    null,
                    false,
                    false
                )
                val clockSupportsDepthVideo = getClockLayer<BaseClockView>()?.supportHierarchy() ?: false
                val currentWallpaper = wallpaperInfo.getCurrentWallpaper()
                if (currentWallpaper != null) {
                    view.setBackgroundDrawable(CenterCropDrawable(currentWallpaper))
                }
                // handle depth video
                if (MagicType.isDepthVideo(wallpaperInfo.magicType) && clockSupportsDepthVideo) {
                        // The log tag embeds infoType, which reads "null" when there is no
                        // wallpaper info.
                        startForcePlayerWithDepthVideo(wallpaperInfo.getDepthVideo(), true, isSelect(), "config_changed_" + (getWallpaperInfo()?.infoType ?: null) + "_show")
                } else if (wallpaperInfo.isDepthVideo && clockSupportsDepthVideo) {
                    startForcePlayerWithDepthVideo(wallpaperInfo.getOriginResourcePath(), false, isSelect(), "config_changed_" + (getWallpaperInfo()?.infoType ?: null) + "_hide")
                } else {
                    // Handle normal video
                    startForcePlayerWithNormalVideo(wallpaperInfo.getOriginResourcePath(), isSelect(), "config_changed_" + (getWallpaperInfo()?.infoType ?: null) + " normal")
                }
            }
            // Posted, so the reset runs in a later UI-thread message rather than inside this
            // callback.
            post { resetAllBottomSheet() }
        }
        // Runs whether or not the view is editable.
        dismissCancelDialog()
    }

    protected open fun onScreenSizeChanged(newConfig: Configuration) {
        getClockLayer<BaseClockView>()?.onScreenSizeChanged(newConfig)
        // The clock is updated before this early return. The title is updated only when the
        // combine edit view exists.
        val templateY = this.editFragment?.getCombineEditView()?.getCombineEditorViewY() ?: return
        primaryButtonBar?.updateTemplateTitle(templateY)
    }

    protected open fun onScreenSizeChangedWhenEditable(newConfig: Configuration) {
        getClockLayer<BaseClockView>()?.onScreenSizeChangedWhenEditable(newConfig)
        val templateY = this.editFragment?.getCombineEditView()?.getCombineEditorViewY() ?: return
        this.primaryButtonBar?.resetMarginTop(templateY)
    }

    private fun updatePivot() {
        pivotX = width * 1.0f / 2
        // Example: a width of 1080 and height of 2400 give pivotX 540 and pivotY 1200 plus the
        // template offset.
        pivotY = height * 1.0f / 2 + resources.getInteger(R.integer.kg_combine_edit_template_offset_y)
    }

    protected val homeFollowWapper: Boolean
        get() {
            val status = EditFragmentViewModel.getViewModel(editFragment)?.followStatus
            val value = status?.intValue ?: 0
            // Follow status 1 or 2 counts as following. A missing view model or status reads as 0,
            // which means the home screen does not follow.
            return value == 2 || value == 1
        }

    protected fun isSelect(): Boolean {
        val viewModel = EditFragmentViewModel.getViewModel(editFragment)
        // A lock wallpaper matches selectTemplate 0. Any other info type, including null, matches
        // 1. With no view model the result is false.
        return if (getWallpaperInfo()?.infoType == WallpaperInfoType.LOCK_WALLPAPER)
            viewModel?.selectTemplate == 0
        else
            viewModel?.selectTemplate == 1
    }

    open fun editingTemplateActionBeforeTakeScreenshot() {

    }

    protected open fun getFilterBottomSheetAlignModel(): Int {
        return 1280
    }

    override fun beforeApply() {
    }

    protected open fun getForeClock(): MiuiClockView? {
        return null
    }

    /**
     * Runs on Dispatchers.Default. Returns null when there is no current lock screen wallpaper
     * bitmap or no crop rect from the gesture manager.
     */
    suspend fun getCurCropWallpaper(): Pair<Bitmap, Boolean>? = withContext(Dispatchers.Default) {
        val wallpaperInfo = templateConfig?.lockscreenInfo?.wallpaperInfo
        val bitmap = wallpaperInfo?.getCurrentWallpaper()
        if (null == bitmap) {
            return@withContext null
        }
        val cropRect = getWallpaperLayer<IWallpaperLayer>()?.gestureManager?.getCropRectF(bitmap, false)
            ?: return@withContext null
        // BitmapUtil.cropBitmap takes its arguments in the order left, right, top, bottom, not
        // left, top, right, bottom.
        val cropBitmap = BitmapUtil.cropBitmap(
            bitmap,
            cropRect.left.toInt(),
            cropRect.right.toInt(),
            cropRect.top.toInt(),
            cropRect.bottom.toInt()
        )
        // The second value is true when the cropped result differs from the source bitmap, so
        // callers can tell whether a separate bitmap came back.
        Pair(cropBitmap, cropBitmap != bitmap)
    }
}
