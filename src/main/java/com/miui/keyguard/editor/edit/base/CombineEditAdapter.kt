/*
 * Builds and lays out two edit pages that share one screen: view type 0 is the template editor and
 * view type 1 is the home screen page. Both pages are sized to the full screen and scaled down
 * around a common pivot. initDimen derives the scale, gap, vertical pivot offset and margin offset
 * from the screen size and the fragment's context. combineScreen is then computed from those
 * values, and both steps rerun in onScreenSizeChanged. Binding the home page stores it as
 * followSystemListener, and binding the template page passes that listener on, so the home page
 * must be bound first for the listener to be set.
 */
package com.miui.keyguard.editor.edit.base

import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.os.Trace
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.TemplateViewFactory
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.TemplateSource
import com.miui.keyguard.editor.utils.ViewUtil
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

class CombineEditAdapter(val param: CombineEditParam) {
    /**
     * Applied to both pages' scaleX and scaleY; falls back to 1 when the fragment or its context
     * is gone.
     */
    var templateScale = 0f
        private set
    private var templateGap = 0
    /**
     * Holds the full unscaled screen only until init runs updateCombineTemplateRect, which
     * replaces it with the scaled rectangle.
     */
    var combineScreen = RectF(0f, 0f, param.screenSize.x.toFloat(), param.screenSize.y.toFloat())
        private set
    /**
     * Added to the pivot's Y, moving the scale center below the screen's vertical middle.
     */
    private var templateOffsetY = 0
    /**
     * Stored as an absolute value; the sign is chosen where it is added to marginStart.
     */
    var templateMarginOffset: Int = 0
        private set
    /**
     * Null until a home page that implements FollowSystemListener is bound.
     */
    private var followSystemListener: FollowSystemListener? = null

    init {
        initDimen()
        updateCombineTemplateRect()
    }

    /**
     * screenSize must be assigned before initDimen, because the gap and margin offset are derived
     * from it, and the rect update needs the new scale.
     */
    fun onScreenSizeChanged(screenSize: Point, holders: Array<EditViewHolder?>, templateStatus: Int) {
        param.screenSize = screenSize
        initDimen()
        updateCombineTemplateRect()
        for (viewHolder in holders) {
            val view = viewHolder?.itemView
            // A fresh LayoutParams resets marginStart to 0, so the offset below is applied once,
            // not accumulated. When templateStatus is 1 the existing scale is kept.
            initEditView(view, templateStatus != 1)
            // The sign flips for RTL because marginStart is then the right-hand margin.
            if (viewHolder?.viewType == 1) {
                (view!!.layoutParams as FrameLayout.LayoutParams).marginStart += if (DeviceUtil.isRtl(view.context)) {
                    templateMarginOffset
                } else {
                    -templateMarginOffset
                }
            }
        }
    }

    /**
     * Example: screen 1080x2400, scale 0.8, offsetY 0 gives center (540, 1200), so combineScreen
     * becomes (108, 240, 972, 2160).
     */
    fun updateCombineTemplateRect() {
        combineScreen.set(0f, 0f, param.screenSize.x.toFloat(), param.screenSize.y.toFloat())
        val scaleCenter = getTemplateScaleCenter()
        Matrix().apply {
            postScale(templateScale, templateScale, scaleCenter.first, scaleCenter.second)
        }.mapRect(combineScreen)
    }

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditViewHolder {
        val view = when (viewType) {
            // Template edit page
            0 -> {
                // Each view is added to parent here, so callers must not add it again.
                TemplateViewFactory.create(parent.context)?.let {
                    it.editFragment = param.editFragmentWeak.get()
                    initEditView(it)
                    parent.addView(it)
                    it
                }
            }

            // Home screen page
            1 -> {
                HomeTemplateView(parent.context).let {
                    it.editFragment = param.editFragmentWeak.get()
                    initEditView(it)
                    (it.layoutParams as FrameLayout.LayoutParams).marginStart += if (!DeviceUtil.isRtl(it.context)) {
                        - templateMarginOffset
                    } else {
                        templateMarginOffset
                    }
                    parent.addView(it)
                    it
                }
            }

            else -> throw Throwable("create error view type: $viewType")
        }
        // Only the template page gets the AI wallpaper manager, and only after it has been added
        // to parent.
        if (viewType == 0) {
            view?.initAIWallPaperManager()
        }
        return EditViewHolder(view!!, viewType)
    }

    fun onBindViewHolder(parent: ViewGroup, templateView: BaseTemplateView, type: Int) {
        when (type) {
            1 -> {
                templateView.setSourceType(1)
                // The home page launcher passes false and the template page passes true; the !! on
                // templateId throws if any link of that chain is null.
                templateView.wallpaperPickerLauncher = WallpaperEditor.WallpaperPickerLauncher {
                    WallpaperEditor.launchThemePicker(
                        templateView.editFragment!!,
                        templateView.templateConfig?.lockscreenInfo?.clockInfo?.templateId!!,
                        false
                    )
                }
                templateView.initializePrimaryButtonBar(parent)
                templateView.loadTemplate(param.templateConfig)
                // as? leaves the listener null when this view does not implement
                // FollowSystemListener.
                followSystemListener = templateView as? FollowSystemListener
            }

            0 -> {
                templateView.apply {
                    initializeTemplateView(
                        parent,
                        this,
                        param.templateData!!,
                        param.templateConfig!!,
                        param.templateSource!!
                    )
                    setFollowSystemListener(this@CombineEditAdapter.followSystemListener)
                    // magicType defaults to 0 when the config has no wallpaperInfo.
                    val matrix = obtainGlassMatrix(
                        wallpaperLayer?.getWallpaperMatrix(),
                        param.templateConfig!!.lockscreenInfo.wallpaperInfo?.magicType ?: 0
                    )
                    // Sends the glass matrix to the home page listener; this does nothing if that
                    // page has not been bound yet.
                    this@CombineEditAdapter.followSystemListener?.trigger(3, matrix)
                    onCancelDialogNegativeClick = {
                        (param.editFragmentWeak.get()?.activity as? EditorActivity)?.isDirectFinishWhenBackPress()
                    }
                }
            }

            else -> throw Throwable("bind error view type: $type")
        }
    }

    /**
     * A null context, when the fragment is released or detached, gives scale 1, offsetY 0 and
     * skips the fold check.
     */
    private fun initDimen() {
        val activity = param.editFragmentWeak.get()
        val context = activity?.context
        templateScale =
            context?.let { ResourcesProvider.provideTemplateEditScale(it) } ?: 1f
        // The gap is a fraction of the shorter screen side, truncated. Example for a phone at
        // 1080x2400: 18/294 × 1080 ≈ 66.1, which gives 66.
        templateGap =
            ((if (DeviceUtil.isPad()) 0.033755273f else if (context != null && DeviceUtil.isFoldLargeScreen(context)) 15f / 435 else 18f / 294) * min(
                param.screenSize.x,
                param.screenSize.y
            )).toInt()
        templateOffsetY =
            context?.resources?.getInteger(R.integer.kg_combine_edit_template_offset_y) ?: 0
        // Example: width 1080, scale 0.8 and gap 66 give -(1080 × 0.2) + 66 = -150, stored as 150.
        templateMarginOffset =
            abs((-(param.screenSize.x * (1 - templateScale)) + templateGap).roundToInt())
        Log.d(
            "CombineEditView",
            "CombineEditAdapter templateScale=$templateScale templateGap=$templateGap templateOffsetY=$templateOffsetY templateMarginOffset=$templateMarginOffset"
        )
    }

    /**
     * New full-screen LayoutParams replace any earlier margins. The pivot is set even when
     * changeScale is false, so a kept scale still uses the updated center.
     */
    private fun initEditView(view: View?, changeScale: Boolean = true) {
        view?.apply {
            layoutParams = FrameLayout.LayoutParams(param.screenSize.x, param.screenSize.y)
            val scaleCenter = getTemplateScaleCenter()
            pivotX = scaleCenter.first
            pivotY = scaleCenter.second
            if (changeScale) {
                scaleX = templateScale
                scaleY = templateScale
            }
        }
    }

    /**
     * Example: a 1080x2400 screen with offsetY 0 gives the pivot (540, 1200).
     */
    fun getTemplateScaleCenter(): Pair<Float, Float> {
        return Pair(param.screenSize.x / 2f, param.screenSize.y / 2f + templateOffsetY)
    }

    private fun initializeTemplateView(
        parent: ViewGroup,
        templateView: BaseTemplateView,
        templateData: EditFragment.TemplateData,
        templateConfig: CommonConfig,
        templateSource: Long
    ) {
        templateView.setPresetData(TemplateSource.isFromPresetTemplate(templateSource))
        templateView.setSourceType(1)
        templateView.setGalleryOpened(templateData.isGalleryOpened)
        templateView.setAutoDownload(templateData.isAutoDownload)
        templateView.setApplyAnimationPerformer(templateView.editFragment)
        val editFragment = templateView.editFragment
        val intent = editFragment?.activity?.intent
        // True only when the launching intent carries openSource 0; a missing extra reads as -1.
        templateView.isCallingFromKeyguard(
            editFragment != null && editFragment.activity != null && intent != null && intent.getIntExtra(
                "openSource",
                -1
            ) == 0
        )
        templateView.setTemplateSource(templateData.templateSource)
        templateView.wallpaperPickerLauncher = WallpaperEditor.WallpaperPickerLauncher {
            WallpaperEditor.launchThemePicker(
                templateView.editFragment!!,
                templateConfig.lockscreenInfo.clockInfo.templateId,
                true
            )
        }
        templateView.setEditModeChangedListener(templateView.editFragment)
        // The trace section wraps only the button bar setup, and only in debug builds.
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.beginSection("BaseTemplateView:initializePrimaryButtonBar")
        }
        // The button bar is initialized before loadTemplate, the same order used when binding the
        // home page.
        templateView.initializePrimaryButtonBar(parent)
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
        }
        templateView.loadTemplate(templateConfig)
        templateView.loadOriginTempConfig(templateView.editFragment?.originTempConfig)
    }

    /**
     * Fixed at two pages; getItemViewType returns the position itself, so position 0 is the
     * template page and 1 is the home page.
     */
    fun getItemCount(): Int {
        return 2
    }

    fun getItemViewType(position: Int) = position

    companion object
}
