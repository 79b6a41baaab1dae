package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.graphics.Bitmap
import android.os.Trace
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.miui.clock.MiuiClockController
import com.miui.keyguard.editor.CommonEditorActivity
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.preset.FontFilter
import com.miui.keyguard.editor.data.preset.WallpaperFilter
import com.miui.keyguard.editor.data.preset.DEFAULT_WALLPAPER_FILTER_DATA
import com.miui.keyguard.editor.edit.aiwapper.IAIWallPaperChangeListener
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.color.picker.ColorPickerCache
import com.miui.keyguard.editor.edit.wallpaper.WallpaperCallback
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.MiuiSettingsUtils
import com.miui.keyguard.editor.video.VideoCheckUtils
import com.miui.keyguard.editor.view.KgVisualCheckBox
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseTemplateView @JvmOverloads constructor(context: Context) : FrameLayout(context), EditorActivity.NavigationActionListener, EditCallback, WallpaperCallback, TemplateApplier.ApplyCallback, ExitAnimationPerformer, MiuiClockController.MiuiClockInfoListener, CombineEditListener, IAIWallPaperChangeListener {

    companion object {
        private const val TAG = "Keyguard-Editor-BaseTemplateView"
    }

    private var filterBtn: KgVisualCheckBox? = null

    private var wallpaperLayer: View? = null

    private var depthVideoForegroundLayer: View? = null

    private var hierarchyLayer: View? = null

    lateinit var checkRunnable: () -> Unit

    var primaryButtonBar: TemplateButtonBar? = null

    private lateinit var fastPlayerManager: FastPlayerManager

    fun checkVideoValid(type: Int?, filePath: String?) {
        val metaData = fastPlayerManager.videoMetaData
        // Checks only video whose metadata is fully known (no negative field) and that is not a
        // depth video; otherwise nothing changes.
        if (metaData.width < 0 || metaData.height < 0 || metaData.duration < 0 || metaData.rotation < 0 || metaData.frameRate < 0f || MagicType.isDepthVideo(type)) {
            return
        }
        EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
            var checkResult: VideoCheckUtils.CheckVideoResult? = null
            // The check runs on the IO dispatcher; its result is read back on Main once
            // withContext returns.
            withContext(Dispatchers.IO) {
                checkResult = checkVideoResult(this@BaseTemplateView, filePath, metaData)
            }
            // Any result other than Success or Compression, including null, resets the hierarchy
            // status to 0, but only on hierarchy-capable devices whose clock supports hierarchy.
            if (checkResult != VideoCheckUtils.CheckVideoResult.Success && checkResult != VideoCheckUtils.CheckVideoResult.Compression && DeviceUtil.isSupportHierarchyDevices()) {
                val clockView = getClockLayer<BaseClockView>()
                if (clockView?.supportHierarchy() == true) {
                    EditFragmentViewModel.getViewModel(editFragment)?.updateHierarchyStatus(0)
                }
            }
        }
    }

    /**
     * 默认稍微放大一点点
     */
    private fun adapterWallpaperLayerSizeForFullAod() {
        // Applies only with full AOD enabled and the editor opened from SystemUI. That check also
        // proves the context is an EditorActivity, so the cast below cannot fail.
        if (!MiuiSettingsUtils.fullAodEnable(context) || (context as? EditorActivity)?.callingFromSystemUI() != true) {
            return
        }
        val extra = (context as EditorActivity).fullAodExtraArgs
        // Each value falls back to its default when the extras are null or lack the key. Defaults
        // are 1.05x scale with the pivot at 50% of the width and 40% of the height, so a 1080x2400
        // layer pivots at (540, 960).
        val scaleX: Float = if (extra != null && extra.containsKey("scaleX")) {
            extra.getFloat("scaleX")
        } else {
            1.05f
        }
        val scaleY: Float = if (extra != null && extra.containsKey("scaleY")) {
            extra.getFloat("scaleY")
        } else {
            1.05f
        }
        val pivotX: Float = if (extra != null && extra.containsKey("pivotX")) {
            extra.getFloat("pivotX")
        } else {
            0.5f
        }
        val pivotY: Float = if (extra != null && extra.containsKey("pivotY")) {
            extra.getFloat("pivotY")
        } else {
            0.4f
        }
        // Wallpaper and depth-video layers are scaled only while editable; the hierarchy layer
        // below is scaled in either case.
        if (editable) {
            // Posted so the pivot uses the size after layout rather than a possibly unmeasured
            // one.
            wallpaperLayer?.post {
                wallpaperLayer.run {
                    val hierarchyPivotX = width * pivotX
                    val hierarchyPivotY = height * pivotY
                    Log.d(TAG, "wallpaperLayer: scaleX=$scaleX scaleY=$scaleY $hierarchyPivotX $hierarchyPivotY")
                    this?.apply {
                        this.scaleX = scaleX
                        this.scaleY = scaleY
                        this.pivotX = width * pivotX
                        this.pivotY = height * pivotY
                    }
                }
            }
            depthVideoForegroundLayer?.post {
                depthVideoForegroundLayer.run {
                    val hierarchyPivotX = width * pivotX
                    val hierarchyPivotY = height * pivotY
                    Log.d(TAG, "wallpaperLayer: scaleX=$scaleX scaleY=$scaleY $hierarchyPivotX $hierarchyPivotY")
                    this?.apply {
                        this.scaleX = scaleX
                        this.scaleY = scaleY
                        this.pivotX = width * pivotX
                        this.pivotY = height * pivotY
                    }
                }
            }
        }
        hierarchyLayer?.post {
            hierarchyLayer?.run {
                // If the hierarchy layer has no size yet, the wallpaper layer's size is used
                // instead. The pivot is 0 when that layer is also absent.
                val hierarchyPivotX = (if (width != 0) width else wallpaperLayer?.width)?.let {
                    it * pivotX
                } ?: 0f
                val hierarchyPivotY = (if (height != 0) height else wallpaperLayer?.height)?.let {
                    it * pivotY
                } ?: 0f
                Log.d(
                    TAG, "hierarchyLayer: scaleX=$scaleX scaleY=$scaleY $width $height " + "hierarchyPivotX=$hierarchyPivotX hierarchyPivotY=$hierarchyPivotY"
                )
                this.scaleX = scaleX
                this.scaleY = scaleY
                this.pivotX = hierarchyPivotX
                this.pivotY = hierarchyPivotY
            }
        }
    }

    private var isGalleryOpened = false //是否打开过相册

    fun setGalleryOpened(isOpened: Boolean) {
        isGalleryOpened = isOpened
    }

    private var isAutoDownload: Boolean? = null //是否自动下载

    fun setAutoDownload(isDownload: Boolean) {
        isAutoDownload = isDownload
    }

    /**
     * Checks caches in a fixed order and returns true once one is applied, after calling
     * onColorPickComplete synchronously. isForced skips only the editable cache; the other two
     * ignore it.
     */
    fun completeWithCacheColor(isForced: Boolean): Boolean {
        if (!editable && !isAodDialogTemplate) {
            val cached = ColorPickerCache.myColorData()
            if (cached != null) {
                Log.i(TAG, "startPickColorFromWallpaper: use cache")
                onColorPickComplete(cached, isForced)
                return true
            }
        }
        if (isAodDialogTemplate) {
            Log.i(TAG, "current is aod dialog template")
            val cached = ColorPickerCache.aodColorData()
            if (cached != null) {
                Log.i(TAG, "startPickColorFromWallpaper: use cache")
                onColorPickComplete(cached, isForced)
                return true
            }
        }
        if (editable && !isForced) {
            val cached = ColorPickerCache.editableColorData()
            Log.i(TAG, "editable cache ${cached != null}")
            if (cached != null) {
                Log.i(TAG, "startPickColorFromWallpaper: use editable cache")
                onColorPickComplete(cached, isForced)
                return true
            }
        }
        return false
    }

    internal fun finishColorPick(onPickColorComplete: (() -> Unit)?) {
        // The first-pick hook always runs before the caller's callback.
        onFirstColorPickComplete()
        onPickColorComplete?.invoke()
    }

    private fun pickColorFromWallpaper(
        useClockCache: Boolean, isForced: Boolean, wallpaper: Bitmap, isFullAod: Boolean, onPickColorComplete: (() -> Unit)?
    ) {
        var clockCache: PalettePen.ClockViewCache? = null
        val clockView = getClockLayer<BaseClockView>()
        if (useClockCache && !isForced) {
            clockCache = clockView?.getClockViewCache()
        }
        // When autoColorPicker is null, data stays null and only finishColorPick runs.
        val data = if (isFullAod) {
            autoColorPicker?.getAODLockScreenColors(wallpaper, isForced, clockCache)
        } else {
            autoColorPicker?.getLockScreenColors(wallpaper, isForced, clockCache)
        }
        // Results are delivered on Main, and finishColorPick runs even when no colors were
        // produced.
        EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
            if (data != null) {
                onColorPickComplete(data, isForced)
            }
            finishColorPick(onPickColorComplete)
        }
    }

    private var autoColorPicker: AutoColorPicker? = null

    open fun startPickColorFromWallpaper(
        wallpaper: Bitmap?,
        isForced: Boolean,
        isFullAod: Boolean = false,
        onPickColorComplete: (() -> Unit)? = null
    ) {
        // Created before the early returns, so the picker exists even after a null bitmap.
        autoColorPicker = autoColorPicker ?: createAutoColorPicker()
        if (wallpaper == null) {
            Log.w(TAG, "startPickColorFromWallpaper: bitmap is null")
            finishColorPick(onPickColorComplete)
            return
        }
        if (completeWithCacheColor(isForced)) {
            finishColorPick(onPickColorComplete)
            return
        }
        // The clock cache is used under the same condition that selects myColorData in
        // completeWithCacheColor.
        val useClockCache = !editable && !isAodDialogTemplate
        EditorActivityViewModel.getCoroutineScope(context).launch {
            pickColorFromWallpaper(useClockCache, isForced, wallpaper, isFullAod, onPickColorComplete)
        }
    }

    open fun getWallpaperFilter(): List<WallpaperFilter> {
        return DEFAULT_WALLPAPER_FILTER_DATA
    }

    open fun getFontFilter(): FontFilter {
        // Falls back to an empty filter only when there is no clock layer. When a clock layer is
        // present, fontFilter must be non-null.
        return if (getClockLayer<BaseClockView>() != null) getClockLayer<BaseClockView>()?.fontFilter!! else FontFilter(
            arrayOf(),
            arrayOf()
        )
    }

    open fun initializePrimaryButtonBar(parent: ViewGroup): TemplateButtonBar {
        // Trace sections are opened and closed under the same debug flag, so they always pair.
        if (EditorApplicationProxy.EDITOR_DEBUG) Trace.beginSection("createTemplateButtonBar")
        val bar = TemplateButtonBar(parent, this)
        if (EditorApplicationProxy.EDITOR_DEBUG) Trace.endSection()

        primaryButtonBar = bar
        bar.attach()

        // The bar stays visible only in a CommonEditorActivity or for a HomeTemplateView.
        if (context !is CommonEditorActivity && this !is HomeTemplateView) {
            bar.hide()
        }
        return bar
    }

    open fun resetPrimaryButtonBar() {
        filterBtn?.isClickable = false
        // checkRunnable must be assigned before this call; it runs on Main 200 ms after the filter
        // button stops being clickable.
        EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
            delay(200L)
            checkRunnable.invoke()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A non-editable template consumes no touches, and none reach its children.
        return if (editable) super.dispatchTouchEvent(ev) else false
    }

    var editable: Boolean = true

    private var isAodDialogTemplate = false

}
