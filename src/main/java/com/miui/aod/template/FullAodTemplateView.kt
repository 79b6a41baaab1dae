/*
 * Shows a full-screen AOD template as a stack of views: the wallpaper layer, a dimming mask, the
 * template's back and fore content layers and a fallback clock. The constructor derives a
 * BaseTemplateConfig through TemplateDataFactory and builds that stack. loadData must be called
 * afterwards to bind colours, the template bean, the colour picker and the clocks. Wallpaper
 * changes are heard through a listener that is registered on a background task, registered again
 * on attach and unregistered on detach. A focus change that the config reports as needing a
 * refresh rebuilds the whole stack. createScaledFullAodTemplateView produces a scaled instance
 * with rounded corners.
 */
package com.miui.aod.template

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Rect
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import com.miui.aod.R
import com.miui.aod.Utils
import com.miui.aod.template.data.template.TemplateDataFactory
import com.miui.aod.template.data.template.base.BaseTemplateConfig
import com.miui.aod.widget.EdgeFrameLayout
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.template.LockWallpaperSource
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.utils.task.Task
import com.miui.keyguard.editor.view.RoundOutlineProvider

private const val TAG = "FullAodTemplateView"

@SuppressLint("ViewConstructor")
class FullAodTemplateView(context: Context, private val templateConfig: TemplateConfig) : EdgeFrameLayout(context) {

    /**
     * Inflated without a parent and kept so getBackContentLayer can hand it out.
     */
    private var backContentLayer: View? = null
    private var wallpaperImg: CombinedWallpaperView? = null
    /**
     * Stays null when the factory returns null; the view then shows only wallpaper, mask and
     * fallback clock, and loadData does nothing.
     */
    private var preViewConfig: BaseTemplateConfig? = null
    /**
     * Besides holding the refresh action, a non-null value tells onAttachedToWindow to register
     * the listener again.
     */
    var wallpaperChangedCallback: (() -> Unit)? = null

    private var wallpaperChangedListener: MiuiWallpaperManagerListener? = null

    init {
        // initData must run first because initView reads preViewConfig for the layer ids and the
        // wallpaper callback.
        initData(templateConfig)
        initView()
    }

    private fun initView() {
        // The order of addView calls sets the stacking: wallpaper at the bottom, then mask, back
        // layer, fore layer and clock on top.
        initWallpaperImageView()

        val mask = View(context)
        // Dims the wallpaper under the content layers.
        mask.setBackgroundColor(Color.parseColor("#66000000"))
        addView(mask)

        // A layer id of 0 means the template has no such layer.
        val backContentLayerId = preViewConfig?.backContentLayerId() ?: 0
        if (backContentLayerId != 0) {
            // Inflated with a null root and added with explicit MATCH_PARENT params, since a null
            // root discards the layout's own root params.
            backContentLayer = LayoutInflater.from(context).inflate(backContentLayerId, null)
            backContentLayer?.apply { addView(this, LayoutParams(MATCH_PARENT, MATCH_PARENT)) }
        }
        val foreContentLayerId = preViewConfig?.foreContentLayerId() ?: 0
        if (foreContentLayerId != 0) {
            LayoutInflater.from(context).inflate(foreContentLayerId, this)
        }

        // The fallback clock is added only when neither content layer already supplies
        // tv_time_clock_full.
        if (findViewById<View>(R.id.tv_time_clock_full) == null) {
            LayoutInflater.from(context).inflate(R.layout.full_text_clock, this)
        }
    }

    fun <T : View> getBackContentLayer(): T? {
        // T is erased, so this cast is not checked here; a wrong type shows up only where the
        // caller uses the result.
        return backContentLayer as? T?
    }

    private fun initData(templateConfig: TemplateConfig?) {
        // A null config leaves preViewConfig as it was.
        templateConfig ?: return
        val templateDataFactory = TemplateDataFactory()
        preViewConfig = templateDataFactory.getTemplateConfig(context, templateConfig, this)
        Log.d(TAG, "initData:preViewConfig=$preViewConfig")
    }

    fun loadData() {
        val preViewConfig = preViewConfig ?: return
        Log.d(TAG, "loadData:preViewConfig=$preViewConfig")
        // Colours and the template bean are set before the colour picker and clocks are
        // initialised.
        preViewConfig.udpateFullAodTextColor(preViewConfig.templateConfig)
        preViewConfig.initTemplateBean(preViewConfig.templateConfig)
        preViewConfig.setAutoColorPicker(preViewConfig.createAutoColorPicker())
        preViewConfig.initForeClock(preViewConfig.templateView)
        preViewConfig.initClock()
    }


    private fun initWallpaperImageView() {
        // Drops any earlier wallpaper view so that a rebuild never stacks two of them.
        if (wallpaperImg != null) removeView(wallpaperImg)
        // Clears positionInfo on the shared config object before the wallpaper view is created
        // from it.
        templateConfig.wallpaperInfo?.positionInfo = null
        wallpaperImg = templateConfig.wallpaperInfo?.let {
            IWallpaperLayer.createWallpaperView(
                context, it, false,
                templateConfig.wallpaperInfo?.currentLockWallpaperSource == LockWallpaperSource.WALLPAPER_MANAGER,
                false
            )
        }
        // A null preViewConfig is passed through as the callback when the factory gave none.
        wallpaperImg?.setWallpaperCallback(preViewConfig)
        wallpaperImg?.let { addView(it) }
    }

    override fun updateRadiusAndColor(color: Int, radius: Int) {
        super.updateRadiusAndColor(color, radius)
        wallpaperImg?.let {
            // Insets the outline by the stroke width on each side; for example, width 2 on a
            // 1080x2400 view gives the rect (2, 2, 1078, 2398), rounded by radius.
            it.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    view ?: return
                    val width = Utils.getImageShowStrokeWidth().toInt()
                    val rect = Rect(width, width, view.width - width, view.height - width)
                    outline?.setRoundRect(rect, radius.toFloat())
                }
            }
            it.clipToOutline = true
            it.clipChildren = true
            it.clipToPadding = true
        }
    }

    fun registerWallpaperListener(refresh: () -> Unit) {
        wallpaperChangedCallback = refresh
        // The listener is created once per view and reused; each call registers it again on a
        // background task, and detaching the view from its window unregisters it.
        Task.run {
            // Created lazily inside the task, so the listener is built off the calling thread and
            // then reused.
            if (wallpaperChangedListener == null) {
                wallpaperChangedListener = MiuiWallpaperManagerListener(this)
            }
            WallpaperController.getInstance(context).registerWallpaperChangedListener(
                wallpaperChangedListener!!, 2
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registers again what onDetachedFromWindow released, once a refresh has been asked for.
        wallpaperChangedCallback?.let { registerWallpaperListener(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A view taken out of its window, or discarded, no longer hears wallpaper changes.
        wallpaperChangedListener?.let {
            // Unregistered on a background task; the listener object is kept so a later attach can
            // register it again.
            Task.run { WallpaperController.getInstance(context).unregisterWallpaperChangedListener(it) }
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        val needRefresh = preViewConfig?.onWindowFocusChanged(hasWindowFocus)
        // A refresh repeats the constructor's steps plus loadData after removing every child, so
        // the layers, mask and clock are rebuilt from the same templateConfig.
        if (needRefresh == true) {
            removeAllViews()
            initData(templateConfig)
            initView()
            loadData()
        }
    }
}

fun createScaledFullAodTemplateView(context: Context, templateId: String, layoutParams: FrameLayout.LayoutParams, scaleX: Float, scaleY: Float ,
                                    templateConfig: TemplateConfig?): FullAodTemplateView? {
    // Returns null when there is no config to show.
    val config: TemplateConfig = templateConfig ?: return null

    val fullAodTemplateView = FullAodTemplateView(context, config)
    // A gravity of -1 is FrameLayout's unspecified gravity; it is replaced with START, or END for
    // right-to-left layouts.
    if (layoutParams.gravity == -1) {
        layoutParams.gravity =
            if (DeviceUtil.isRtl(context)) Gravity.END else Gravity.START
    }
    fullAodTemplateView.layoutParams = layoutParams
    // Pivots on the top edge's midpoint, so scaling shrinks toward the top centre; a width of 1080
    // gives pivotX 540.
    fullAodTemplateView.pivotX = layoutParams.width.toFloat() / 2
    fullAodTemplateView.pivotY = 0f
    fullAodTemplateView.scaleX = scaleX
    fullAodTemplateView.scaleY = scaleY

    // Guards the division below against a zero scaleX; scaleY plays no part in the corner radius.
    val absScaleFactor = if (scaleX == 0f) 1.0f else scaleX

    // Divides by the scale so the corner looks like dp_28 after scaling; at scaleX 0.5 an 84 px
    // dimension becomes a 168 px radius, which shows as 84 px.
    val cornerRadius = fullAodTemplateView.resources.getDimension(R.dimen.dp_28) / absScaleFactor
    fullAodTemplateView.clipToOutline = true
    fullAodTemplateView.clipChildren = true
    fullAodTemplateView.clipToPadding = true
    fullAodTemplateView.outlineProvider = RoundOutlineProvider(cornerRadius)
    ViewUtil.setSmoothCornerEnabled(fullAodTemplateView, true)
    // Passes the same radius to the wallpaper layer's outline, so both clip to matching corners.
    fullAodTemplateView.updateRadiusAndColor(context.getColor(R.color.common_card_background_normal), cornerRadius.toInt())

    return fullAodTemplateView
}
