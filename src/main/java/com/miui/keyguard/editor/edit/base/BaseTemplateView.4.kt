package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.miui.clock.MiuiClockController
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.template.BitmapTempStore
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.aiwapper.IAIWallPaperChangeListener
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.edit.wallpaper.GestureManager
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.WallpaperCallback
import com.miui.keyguard.editor.homepage.view.EditorLoadingView
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.view.KgVisualCheckBox
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import miuix.androidbasewidget.widget.ProgressBar

abstract class BaseTemplateView(context: Context) : FrameLayout(context), EditorActivity.NavigationActionListener, EditCallback, WallpaperCallback, TemplateApplier.ApplyCallback, ExitAnimationPerformer, MiuiClockController.MiuiClockInfoListener, CombineEditListener, IAIWallPaperChangeListener {
    companion object {
        private const val TAG = "Keyguard-Editor-BaseTemplateView"
    }

    var editable = true

    @Volatile
    var transitionBackground: Bitmap? = null

    private var combineEditListener: CombineEditListener? = null

    private var editModeChangedListener: EditModeChangedListener? = null

    private var followSystemListener: FollowSystemListener? = null

    private var from = 0

    private var isPreset: Boolean? = null

    private var templateSource = -2L

    private var isAodDialogTemplate = false

    private var templateConfig: CommonConfig? = null

    private var isCallingFromKeyguard = false

    private var originConfig: CommonConfig? = null

    private var isDarkWallpaper = false

    private var needResetBackground = false

    private var needRemoveBackground = false

    private var isPositionInfoChanged = false

    @Volatile
    protected var loadingView: EditorLoadingView? = null

    private var editFragment: EditFragment? = null

    private var wallpaperLayer: View? = null

    private var pickColorFirst: AtomicBoolean

    private var fastPlayerManager: FastPlayerManager

    fun initLoading() {
        val loadingView = EditorLoadingView(context, R.color.kg_black_100)

        loadingView.pivotY = pivotY
        loadingView.pivotX = pivotX
        // Counter-scales the loading view against this template's scale so it shows at natural
        // size. For example, a template at scaleX 0.8 gives the loader 1.25. It shares the
        // template's pivot so both scale about the same point.
        loadingView.scaleX = 1 / scaleX
        loadingView.scaleY = 1 / scaleY
        loadingView.findViewById<ProgressBar>(R.id.kg_hierarchy_loading).indeterminateTintList = ColorStateList.valueOf(Color.WHITE)
        loadingView.findViewById<TextView>(R.id.kg_hierarchy_loading_text).text = loadingView.context.resources.getString(R.string.kg_settings_template_loading)

        addViewToTemplate(loadingView)

        this.loadingView = loadingView
        // Once the player has its first frame, the template reports ready state 2 to the combine
        // listener.
        fastPlayerManager.isFirstFrameReady {
            onTemplateReady(2)
        }
    }

    fun updateLoadingView() {
        loadingView?.let {
            it.pivotY = pivotY
            it.pivotX = pivotX
            it.scaleX = 1 / scaleX
            it.scaleY = 1 / scaleY
        }
    }

    /**
     * Does nothing, and never calls the callback, when no loading view exists. Otherwise the view
     * is removed and the callback runs only after the hide animation finishes.
     */
    fun allReady(callback: (() -> Unit)? = null) {
        loadingView?.let {
            it.hideLoading {
                removeView(loadingView)
                loadingView = null
                callback?.invoke()
            }
        }
    }

    fun showLoading() {
        loadingView?.showLoading()
    }

    override fun onTemplateReady(state: Int) {
        combineEditListener?.onTemplateReady(state)
    }

    fun setSourceType(source: Int) {
        from = source
    }

    fun setPresetData(preset: Boolean?) {
        isPreset = preset
    }

    fun setTemplateSource(source: Long) {
        Log.i(TAG, "setTemplateSource: $source")
        templateSource = source
    }

    fun getTemplateSource() = templateSource

    /**
     * Returns null if the config, lockscreen info or clock info is missing.
     */
    fun getTemplateId(): String? {
        templateConfig?.run {
            lockscreenInfo?.run {
                return clockInfo?.templateId
            } ?: return null

        } ?: return null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only editable templates re-center their pivot, so edit-mode scaling and the loader's
        // counter-scale stay centered.
        if (editable) {
            pivotX = w * 1.0f / 2
            pivotY = h * 1.0f / 2
        }
    }

    fun templateConfig() = templateConfig

    @Suppress("unused")
    private fun originTempConfig() = originConfig

    fun disableTouch() {
        editable = false
    }

    fun isCallingFromKeyguard(isCallingFromKeyguard: Boolean) {
        this.isCallingFromKeyguard = isCallingFromKeyguard
    }

    open fun isInThirdPartyWallpaperService(): Boolean {
        // A third-party wallpaper counts only until the wallpaper has been changed in the editor.
        return templateConfig?.lockscreenInfo?.isThirdPartyWallpaper == true && !wallpaperHasChanged
    }

    open fun getWallpaperInfo(): WallpaperInfo? {
        return templateConfig?.lockscreenInfo?.wallpaperInfo
    }

    fun isCallingFromKeyguard() = isCallingFromKeyguard

    fun setEditModeChangedListener(listener: EditModeChangedListener?) {
        editModeChangedListener = listener
    }

    fun setFollowSystemListener(listener: FollowSystemListener?) {
        followSystemListener = listener
    }

    /**
     * Returns null only for a null matrix. Otherwise it returns the input itself unless a vertical
     * glass layer exists with an initial scale other than 0 or 1. In that case it returns a scaled
     * copy, e.g. an init scale of 0.5 becomes a 2x horizontal scale.
     */
    fun obtainGlassMatrix(matrix: Matrix?, type: Int): Matrix? {
        matrix?.run {
            if (!MagicType.isGlassVertical(type)) {
                return matrix
            }
            val wallpaperLayer = getWallpaperLayer<IWallpaperLayer>()?.wallpaperLayerView() ?: return matrix
            val scaleX = getWallpaperLayer<IWallpaperLayer>()?.glassInitScaleX ?: 1f
            Log.d(TAG, "obtainMatrix:current glass init scale x is $scaleX")
            if (scaleX == 0f || scaleX == 1f) {
                return matrix
            }
            // Undo the initial horizontal glass scale around the layer's center
            val newMatrix = Matrix()
            newMatrix.set(matrix)
            newMatrix.postScale(1 / scaleX, 1f, wallpaperLayer.width * 1.0f / 2, wallpaperLayer.height * 1.0f / 2)
            return newMatrix
        }

        return null
    }

    private fun lockPageFocus(): Boolean {
        // Requires the fragment to have a view model; otherwise the !! throws.
        val fragmentViewModel = EditFragmentViewModel.getViewModel(editFragment)!!
        return fragmentViewModel.getSelectTemplate() == 0
    }

    private var topButtonBar: FrameLayout? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The button bar is looked up from the root view, not from this view's children.
        topButtonBar = rootView.findViewById(R.id.kg_editor_button_bar)
        registerTimeUpdateBroadcast()
    }

    fun waitTemplateInit() {
        // Sets initFinish about 800 ms later on a background dispatcher. Nothing happens if the
        // fragment has no coroutine scope.
        val coroutineScope = EditFragmentViewModel.getCoroutineScope(editFragment) ?: return
        coroutineScope.launch(Dispatchers.Default) {
            delay(800)
            initFinish = true
        }
    }

    override fun checkNeedRemoveBackground() {
        // One-shot flag, set by onFirstBindWallpaper. It is cleared first so later calls do
        // nothing.
        if (needRemoveBackground) {
            needRemoveBackground = false
            getWallpaperLayer<CombinedWallpaperView>()?.run {
                setBackgroundDrawable(null)
            }
            val fragmentViewModel = EditFragmentViewModel.getViewModel(editFragment)
            fragmentViewModel?.let {
                if (it.getFollowStatus()?.intValue == 2) {
                    followSystemListener?.trigger(4, null)
                }
            }
        }
    }

    private var filterBtn: KgVisualCheckBox? = null

    fun onWallpaperScaleChanged(isScaled: Boolean) {
        // Scale feedback applies to lite devices only.
        if (!DeviceUtil.isLiteDevice())
            return
        if (this is HomeTemplateView) {
            setBlurBtnOnScanle(isScaled)
        } else {
            filterBtn?.setScale(isScaled)
        }
    }

    override fun onGestureWallpaperEnd(bitmap: Bitmap?) {
        val gestureManager: GestureManager? = (getWallpaperLayer<IWallpaperLayer>() as? CombinedWallpaperView)?.gestureManager
        val positionInfoChanged = gestureManager?.positionInfoHasChanged() == true
        Log.i(TAG, "onGestureWallpaperEnd: usePositionInfoChanged=$positionInfoChanged")

        isPositionInfoChanged = true
        // Only a real position change marks the template edited, and the manager flag is reset so
        // the next gesture is compared afresh. Colors are re-picked after every gesture.
        if (positionInfoChanged) {
            gestureManager?.resetPositionInfoChanged()
            markEdited()
            onPositionInfoChanged()
        }
        onWallpaperReady(bitmap, true)
    }

    override fun onFirstBindWallpaper(wallpaper: Bitmap?) {
        var bitmap = wallpaper
        val wallpaperForPickColor = BitmapTempStore.getInstance().getBitmap("wallpaper_for_pick_color")
        Log.i(TAG, "$fromWhereTag: onFirstBindWallpaper: editable=$editable, bitmap=${bitmap?.width} * ${bitmap?.height}, wallpaperForPickColor=${wallpaperForPickColor?.width} * ${wallpaperForPickColor?.height}")
        // Non-editable previews, other than the AOD dialog, pick colors from the stored pick-color
        // bitmap rather than the bound one.
        if (!editable && !isAodDialogTemplate && wallpaperForPickColor != null) {
            bitmap = wallpaperForPickColor
        }
        // Runs asynchronously, which is why transitionBackground is volatile. It is skipped when
        // the activity has no coroutine scope.
        EditorActivityViewModel.getCoroutineScope(context)?.launch {
            // Live photos take the current crop as transition background
            if (!Wallpaper.isLivePhotoResource(templateConfig?.lockscreenInfo?.wallpaperInfo?.videoType)) {
                transitionBackground = wallpaperForPickColor
            } else {
                transitionBackground = getCurCropWallpaper()?.first
            }
        }
        // Throws if the wallpaper layer is not a CombinedWallpaperView.
        val wallpaperView = getWallpaperLayer<IWallpaperLayer>() as CombinedWallpaperView
        // The bitmap stays as the layer background until checkNeedRemoveBackground clears it.
        if (needResetBackground) {
            if (bitmap != null) {
                wallpaperView.setBackgroundDrawable(BitmapDrawable(resources, bitmap))
            }
            needRemoveBackground = true
            needResetBackground = false
        }
        wallpaperView.onFirstBindWallpaper()
        pickColorFirst.set(true)
        onWallpaperReady(bitmap, true)
        // Only the editable instance drops the stored bitmap, after using it, so non-editable
        // previews can still read it.
        if (editable) {
            BitmapTempStore.getInstance().removeBitmap("wallpaper_for_pick_color")
        }
    }

    private fun onWallpaperReady(bitmap: Bitmap?, needUpdateTextColor: Boolean) {
        startPickColorFromWallpaper(bitmap, needUpdateTextColor)
        isDarkWallpaper = CommonUtils.isDarkWallpaper(bitmap)
        // Color modes are checked only while editable.
        if (editable) {
            checkColorModesChanged(bitmap, true)
        }
    }

    protected open fun preProcessBitmapForPickColor(
        bitmap: Bitmap,
        needUpdateTextColor: Boolean
    ): Pair<Bitmap?, Boolean> {
        // Falls back to (null, false) when there is no clock layer.
        return getClockLayer<BaseClockView>()?.preProcessBitmapForPickColor(
            bitmap,
            needUpdateTextColor
        ) ?: Pair(null, false)
    }

}
