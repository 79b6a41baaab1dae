package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.miui.clock.MiuiClockController
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.ActivityUIAdapter
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.base.TemplateViewFactory
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.aiwapper.IAIWallPaperChangeListener
import com.miui.keyguard.editor.edit.style.FontStyleEditCallback
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.WallpaperCallback
import com.miui.keyguard.editor.track.TrackHelper
import com.miui.keyguard.editor.utils.alphaTo
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.view.AlertDialogBuilder
import com.miui.keyguard.editor.view.adaptN8AlertDialog
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import android.app.WallpaperManager
import java.util.function.Consumer
import miuix.appcompat.app.AlertDialog

abstract class BaseTemplateView(context: Context?, private val fontStyleEditCallback: FontStyleEditCallback) :
    FrameLayout(
        context!!
    ),
    EditorActivity.NavigationActionListener, EditCallback, WallpaperCallback, TemplateApplier.ApplyCallback,
    ExitAnimationPerformer, MiuiClockController.MiuiClockInfoListener, CombineEditListener,
    IAIWallPaperChangeListener {

    companion object {
        private const val TAG = "Keyguard-Editor-BaseTemplateView"
        /**
         * Held in the companion object, so this flag is shared by every template view in the
         * process. It is cleared only after a successful apply.
         */
        private var edited = false
    }

    private var applyAnimationPerformer: ExitAnimationPerformer? = null
    private var onCancelDialogNegativeClick: (() -> Unit)? = null
    private var depthVideoForegroundLayer: View? = null
    private var cancelDialogShow = false
    private var isCallingFromKeyguard = false
    private var templateConfig: CommonConfig? = null

    private var navigationCallback: Consumer<Boolean?>? = null
    private var applyTransition :TemplateApplier.ApplyCallback ?= null
    private var hierarchyEnable = false

    private var hierarchyLayer: View? = null
    private var wallpaperLayer: View? = null

    private var homeWallpaperLayer: View? = null

    private var miuiClockView: BaseClockView? = null

    private var alertDialog: AlertDialog? = null
    private var editFragment: EditFragment? = null

    private var combineEditListener: CombineEditListener? = null

    private var trackId: String? = null

    private var applying = false
    private var topButtonBar: FrameLayout? = null
    private var templateTitle: TextView? = null
    private var primaryButtonBar: TemplateButtonBar? = null

    private var isWallpaperChanged: Boolean = false

    // A long press on a live photo wallpaper replays it
    protected fun setLongClickListenerForLivePhoto() {
        val isLivePhoto = "video" == templateConfig?.lockscreenInfo?.wallpaperInfo
            ?.resourceType
        val isVideoType = Wallpaper.isNormalLivePhotoResource(
            templateConfig?.lockscreenInfo?.wallpaperInfo
                ?.videoType
        )
        val wallpaperLayer = getWallpaperLayer<CombinedWallpaperView?>()
        // The replay listener is installed only when the resource type is video and the video type
        // is a normal live photo. Otherwise any earlier listener is cleared, so a stale replay
        // can't outlive a wallpaper change.
        if ((isVideoType) && (isLivePhoto)) {
            Log.d(
                TAG, "set long click listener for LivePhoto:"
                        + (wallpaperLayer != null)
            )
            wallpaperLayer?.setWallpaperLongClickListener { v: View? ->
                Log.d(TAG, "replay live photo")
                startForcePlayerWithDepthVideo("long click")
                true
            }
        } else {
            Log.d(TAG, "reset long click listener")
            wallpaperLayer?.setWallpaperLongClickListener(null)
        }
    }

    /**
     * Unchecked cast: it yields null when no layer is set or the layer is not an IWallpaperLayer.
     * A wrong T fails only at the call site.
     */
    fun <T : IWallpaperLayer?> getWallpaperLayer(): T? {
        val layer = wallpaperLayer
        return if (layer is IWallpaperLayer) layer as T else null
    }

    public fun setWallpaperLayer(wallpaperView: View) {
        this.wallpaperLayer = wallpaperView
    }

    fun <T : IWallpaperLayer?> getDepthVideoForegroundLayer(): T? {
        val layer = depthVideoForegroundLayer
        return if (layer is IWallpaperLayer) layer as T else null
    }

    private fun <T : View?> getColorLayer(): T? {
        return getClockLayer<BaseClockView?>()?.getColorLayer<T>()
    }

    protected open fun createClockLayer(context: Context,
                                        clockViewClass: String?, editFragment: EditFragment?): BaseClockView? {
        val view: BaseClockView? = TemplateViewFactory.create<BaseClockView?>(context, clockViewClass)
        if (view != null) {
            view.init(this, editFragment)
            view.layoutParams = LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            view.setFontStyleEditCallback(fontStyleEditCallback)
        }
        return view
    }

    fun <T : View?> getClockLayer(): T? {
        return miuiClockView as T?
    }

    fun <T : View?> getHierarchyLayer(): T? {
        return hierarchyLayer as T
    }

    fun <T : View?> getHomeWallpaperLayer(): T? {
        return homeWallpaperLayer as T?
    }

    fun hierarchyEnable(): Boolean {
        return hierarchyEnable
    }

    fun getPrimaryButtonBar(): TemplateButtonBar? {
        return primaryButtonBar
    }

    fun onApply(animationPerformer: Consumer<Boolean?>?, transition :TemplateApplier.ApplyCallback?): Boolean {
        this.applyTransition = transition
        return onApply(animationPerformer)
    }

    final override fun onApply(animationPerformer: Consumer<Boolean?>?, owner: LifecycleOwner?): Boolean {
        this.navigationCallback = animationPerformer
        // A second apply request during an apply is swallowed, but the newer callback above still
        // replaces the old one. The result therefore goes to the latest caller.
        if (applying) {
            Log.i(TAG, "applying config")
            return true
        }
        tryApplyTemplate(animationPerformer)
        return true
    }

    fun setApplyAnimationPerformer(applyAnimationPerformer: ExitAnimationPerformer?) {
        this.applyAnimationPerformer = applyAnimationPerformer
    }

    private fun tryApplyTemplate(navigationCallback: Consumer<Boolean?>?) {
        Log.i(TAG, "apply template")
        val wallpaperLayer = getWallpaperLayer<CombinedWallpaperView?>()
        // While the wallpaper is being scrolled or scaled, the apply is dropped without invoking
        // the navigation callback. The caller gets no result for that request.
        if (wallpaperLayer != null && wallpaperLayer.isScrollingOrScaling()) {
            Log.i(TAG, "tryApplyTemplate: isGesturing = true, so end apply")
            return
        }
        this.navigationCallback = navigationCallback
        val superPackages: HashMap<String?, String?> = Wallpaper.getSuperWallpaperPackageHashMap()
        val wallpaperManager = WallpaperManager.getInstance(getContext())
        //当前动态壁纸包名对应的超级壁纸资源
        val isSuperWallpaper = superPackages.get(wallpaperManager?.wallpaperInfo?.packageName) as String?
        //当前模板锁屏壁纸的原始资源路径
        val isSuperTemplate = templateConfig?.lockscreenInfo
            ?.wallpaperInfo?.originResourcePath

        // Kotlin's nullable equals treats two nulls as equal, so the wallpaper is re-applied only
        // when the live wallpaper's mapped resource and the template's origin path differ. If
        // neither exists, the wallpaper is not re-applied.
        val shouldApplyWallpaper = !isSuperWallpaper.equals(isSuperTemplate, ignoreCase = false)
        val applier = TemplateApplier(
            this, this.applyAnimationPerformer,
            if (getContext() is EditorActivity) EditorActivityViewModel.getViewModel(
                getContext() as EditorActivity
            ) else null
        )
        applier.applyTemplate(this, shouldApplyWallpaper)
    }

    override fun onStartApply(applyWallpaper: Boolean) {
        applyTransition?.onStartApply(applyWallpaper)
    }

    override fun onApplySuccessBeforeExitAnim() {
        applyTransition?.onApplySuccessBeforeExitAnim()
    }

    override fun onApplied(success: Boolean, callback: TemplateApplier.ApplyCallback?, animPerformer: ExitAnimationPerformer?) {
        // The flag is cleared on failure too, so the user can retry. The clock layer below is
        // notified whether or not the apply succeeded.
        applying = false
        applyTransition?.onApplied(success, callback, animPerformer)
        if (success) {
            TrackHelper.trackQuitEditMode(
                context, "应用", originTempConfig(),
                templateConfig(), isEdited(), isCut(), isWallpaperChanged, trackId ?: "",
                getVideoStatus(), editFragment?.combineEditView?.homeTemplateView?.followStatusIsChanged() ?: -1,
                getBlurStatus()
            )
            edited = false
            // When called from the keyguard, the editor is not navigated away after applying.
            if (!isCallingFromKeyguard) {
                navigationCallback?.accept(true)
            }
        }
        (getClockLayer<View?>() as BaseClockView?)?.onApplied(success)
    }

    override fun finish() {
        navigationCallback?.accept(true)
    }

    /**
     * The applying flag is raised before the template info is written. From here until onApplied,
     * both cancel and repeat apply are refused.
     */
    override fun onPrepareApply() {
        applying = true
        applyTransition?.onPrepareApply()
        applyTemplateInfo()
    }

    /**
     * Returning true means the cancel was consumed here. Returning false hands it back to the
     * fragment. A discard prompt appears only for edited content when the fragment is absent or
     * its template status is not 1.
     */
    override fun onCancel(callback: Consumer<Boolean?>?): Boolean {
        Log.i(TAG, "onCancel")
        if (applying) {
            Log.w(TAG, "applying, can't cancel now")
            return true
        }
        if (isEdited()) {
            val fragment: EditFragment? = this.editFragment
            if (fragment == null || fragment.templateStatus != 1) {
                showCancelDialog(callback)
                return true
            }
        }
        Log.i(TAG, "onCancel should handle by fragment")
        return false
    }

    /**
     * Returns true when the clock view shows its own modal or the combined edit view is in
     * template status 2.
     */
    open fun showBottomSheetModal(): Boolean {
        val clockView = getClockLayer<BaseClockView?>()
        if (clockView != null && clockView.showBottomSheetModal()) {
            return true
        }
        val fragment: EditFragment? = this.editFragment
        if (fragment != null) {
            val combineEditView = fragment.combineEditView
            if (combineEditView != null && combineEditView.getTemplateStatus() == 2) {
                return true
            }
        }
        return false
    }

    /**
     * The reference is dropped so the next cancel builds a fresh dialog instead of reusing a
     * dismissed one.
     */
    public fun dismissCancelDialog() {
        if (this.alertDialog != null) {
            this.alertDialog!!.dismissWithoutAnimation()
            this.alertDialog = null
        }
    }

    private fun showCancelDialog(refCallback: Consumer<Boolean?>?) {
        // The show and dismiss listeners toggle this flag, so a repeat cancel while the dialog is
        // visible opens no second dialog.
        if (!cancelDialogShow) {
            dismissCancelDialog()
            // Copied into a local var so it can be nulled after the first use. The discard result
            // is then delivered at most once.
            var callback: Consumer<Boolean?>? = refCallback
            val themeStyle: Int
            val context = context
            themeStyle = if (ActivityUIAdapter.isLightTheme(context)) miuix.appcompat.R.style.AlertDialog_Theme_Light_Danger else miuix.appcompat.R.style.AlertDialog_Theme_Dark_Danger
            this.alertDialog = AlertDialogBuilder(context, themeStyle)
                .setTitle(R.string.kg_discard_changes_text)
                .setPositiveButton(R.string.kg_dialog_fashion_gallery_button_abandon) { dialog, which ->
                    if (callback != null) {
                        callback!!.accept(false)
                        callback = null
                    }
                }
                .setOnShowListener {
                    cancelDialogShow = true
                }.setOnDismissListener {
                    cancelDialogShow = false
                }
                .setNegativeButton(R.string.kg_dialog_fashion_gallery_button_positive) { dialog, which ->
                    onCancelDialogNegativeClick?.invoke()
                }
                .show()
            adaptN8AlertDialog(alertDialog!!, true)
        }
    }

    open fun controlTopButtonState(enable: Boolean) {
        // The bar is only faded, so the cancel and apply buttons are also made non-clickable to
        // stop a hidden bar from taking taps.
        topButtonBar?.run { alphaTo(
            if (enable) 1f else 0f)}

        (rootView.findViewById(R.id.kg_btn_editor_cancel) as TextView?)?.isClickable = enable
        (rootView.findViewById(R.id.kg_btn_editor_apply) as TextView?)?.isClickable = enable
    }

    fun setCombineAnimListener(combineEditListener: CombineEditListener?) {
        this.combineEditListener = combineEditListener
    }

    override fun onShowBottomSheet() {
        templateTitle?.run { alphaTo(
            0f, 1f, 0.15f)}
        this.scaleTipsIsVisible(false)
        combineEditListener?.onShowBottomSheet()
        // The primary button bar is removed from layout while the bottom sheet is open.
        primaryButtonBar?.root?.visibility = GONE

    }

    override fun onDismissBottomSheetForScreenChange(configuration: Configuration) {
        combineEditListener?.onDismissBottomSheetForScreenChange(configuration)
    }


}
