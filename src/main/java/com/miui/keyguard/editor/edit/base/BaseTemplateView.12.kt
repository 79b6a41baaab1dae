package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.miui.clock.MiuiClockController
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.aiwapper.IAIWallPaperChangeListener
import com.miui.keyguard.editor.edit.color.picker.ColorPickerCache
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.WallpaperCallback
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.DualClockManager
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.alphaTo
import com.miui.keyguard.editor.view.AutoBottomSheet
import com.miui.keyguard.editor.view.RoundOutlineProvider
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseTemplateView @JvmOverloads constructor(
    context: Context
) : FrameLayout(context), EditorActivity.NavigationActionListener, EditCallback, WallpaperCallback,
    TemplateApplier.ApplyCallback, ExitAnimationPerformer, MiuiClockController.MiuiClockInfoListener,
    CombineEditListener, IAIWallPaperChangeListener {
    private var miuiClockView: BaseClockView? = null
    open var wallpaperLayer: View? =
        null
    var combineEditListener: CombineEditListener? = null
    private var templateConfig: CommonConfig? = null
    private var topButtonBar: FrameLayout? = null
    open var primaryButtonBar: TemplateButtonBar? = null
    private var wallpaperFilterAutoBottomSheet: AutoBottomSheet? = null
    private var colorModes: ColorModes? = null

    private var isExit: Boolean = false
    var editFragment: EditFragment? = null

    protected var videoProcessedByAI: Boolean = false
    var isAodDialogTemplate: Boolean = false
    open var templateTitle: TextView? = null

    private var isDualClock = false
    open var isDismissTemplateTitle = true
    private var wallpaperEditor = WallpaperEditor(this)
    var editable = true

    override fun onDismissBottomSheet() {
        // The title fades back in 150 ms later unless the view is exiting or a caller cleared the
        // flag. The flag is then reset, so the next dismissal fades it in by default.
        if (!this.isExit && this.isDismissTemplateTitle) {
            postDelayed({
                val titleText = templateTitle
                if (titleText != null) {
                    titleText.alphaTo(1f)
                }
            }, 150)
        }
        isDismissTemplateTitle = true
        combineEditListener?.onDismissBottomSheet()
        scaleTipsIsVisible(true)
        controlTopButtonState(true)
        if (DeviceUtil.isPad() || DeviceUtil.isFoldLargeScreen(context)) {
            EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
                delay(150L)
                if (getWallpaperFilterAutoBottomSheet() != null && getWallpaperFilterAutoBottomSheet()?.isShowing == false) {
                    getPrimaryButtonBar()?.root?.visibility = View.VISIBLE
                } else {
                    getPrimaryButtonBar()?.root?.visibility = View.VISIBLE
                }
            }
        } else {
            getPrimaryButtonBar()?.root?.visibility = View.VISIBLE
        }
    }

    open fun onShowButtonBar(alpha: Float) {
        // Clamped to the range 0 to 1, so 1.3 becomes 1 and -0.2 becomes 0.
        primaryButtonBar?.changeAlpha(alpha.coerceAtMost(1f).coerceAtLeast(0f))
    }

    fun onShowTitleText() {
        templateTitle?.let {
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun onPreviewChanged(isPreview: Boolean, changed: Boolean) {
        miuiClockView?.onPreviewChanged(isPreview)
        if (isPreview) {
            primaryButtonBar?.changeAlpha(0f)
        } else {
            primaryButtonBar?.changeAlpha(1f)
        }
    }

    //重新获得焦点时，若双时钟状态发生变化则重新加载模版
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            primaryButtonBar?.wallpaperPickerButton?.isClickable = true
        }
        // reloadTemplate runs on every focus change. The picker button's checked state is cleared
        // only when focus returns and no reload happened, because a reload already rebuilds the
        // template.
        if (reloadTemplate(hasFocus) || !hasFocus) return
        getPrimaryButtonBar()?.wallpaperPickerButton?.apply {
            if (isChecked) {
                isChecked = false
            }
        }
    }

    fun reloadTemplate(hasFocus: Boolean): Boolean {
        // For the AOD dialog template, the wallpaper layer is moved back to index 0 so it stays
        // beneath every other child. This runs on each call, whatever the focus.
        if (isAodDialogTemplate) {
            if (indexOfChild(wallpaperLayer) != -1) {
                removeView(wallpaperLayer)
                wallpaperLayer?.let { addViewToTemplate(it, 0) }
            }
        }
        // This reloads only on regaining focus, and only when dual clock availability differs from
        // the cached flag. Flipping the flag makes each change reload once.
        if (hasFocus && DualClockManager.isDualClockAvailable(context) != isDualClock) {
            isDualClock = !isDualClock
            getClockLayer<BaseClockView>()?.updateIsDualClock(isDualClock)
            // Dropped so the color modes are built again for the new clock layout.
            colorModes = null
            if (editable) {
                topButtonBar?.translationY = 0f
                outlineProvider = RoundOutlineProvider(
                    resources.getDimension(R.dimen.kg_template_view_radius)
                )
                // Pending template info is applied before loadTemplate rebuilds the views from
                // templateConfig.
                if (edited) {
                    applyTemplateInfo()
                }
            }
            loadTemplate(templateConfig, true)
            return true
        }
        return false
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unRegisterTimeUpdateBroadcast()
        // Only editable instances clear the cached AOD color data.
        if (editable) {
            ColorPickerCache.cacheAodColorData(null)
        }
    }
    fun onReceiveActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        wallpaperEditor.handleThemePickerResult(requestCode, resultCode, data, context)
    }

    fun clearEditeStatus() {
        getClockLayer<BaseClockView>()?.clearEditeStatus()
    }

    private fun clearGalleryContent() {
        templateConfig?.lockscreenInfo?.wallpaperInfo?.galleryContent = ""
    }


    companion object {
        /**
         * This is shared by every instance, so an edit made through one template view makes any
         * other view's reload apply its template info as well.
         */
        private var edited = false
    }


    override fun getData(key: String, vararg params: Any?): Any? {
        if ("magic_type" == key) {
            // This is null when no wallpaper layer implementing IWallpaperLayer is present.
            return getWallpaperLayer<IWallpaperLayer>()?.currentMagicType()
        }
        return super<EditCallback>.getData(key, params)
    }


    fun updateHierarchyStatus(status: Int) {
        EditFragmentViewModel.getViewModel(editFragment)
            ?.updateHierarchyStatus(status)
    }

    fun shouldEnableHierarchy(): Boolean {
        // A missing clock layer counts as supporting hierarchy, because the elvis operator binds
        // tighter than &&.
        return getClockLayer<BaseClockView>()?.supportHierarchy()?:true &&
                DeviceUtil.isSupportHierarchyDevices() && !isInternationalGalleryOpen()
    }

    protected fun shouldOpenVideoDepth(): Boolean {
        return FileUtil.isSupportVideoDepth() && templateConfig?.lockscreenInfo?.wallpaperInfo?.isDepthVideo == true
    }

    protected fun shouldEnableVideoDepthWithCloseStatus(): Boolean {
        // Live photo depth stays enabled unless the AI has already processed the video.
        return Wallpaper.isLivePhotoResource(templateConfig?.lockscreenInfo?.wallpaperInfo?.videoType)
                && FileUtil.isSupportVideoDepth() && !videoProcessedByAI
    }

}
