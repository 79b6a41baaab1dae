/*
 * Collects view helpers for the keyguard editor: template screenshot capture, layout-param
 * setters, blur and material backgrounds, reflective reads of view root internals, and small
 * threading and dialog utilities. Capture starts at checkHierarchyThenTakeScreenshot, which may
 * first wait for a hierarchy check; takeScreenshot then picks a route by wallpaper view type. GL
 * views wait for a texture update and video views are copied at once, both then compositing the
 * template layers in invokeOnScreenshotCaptured, while other views are drawn straight to hardware
 * bitmaps. Every route ends in onScreenshotCaptured with a wallpaper bitmap, a result code and a
 * home bitmap. Lazily filled caches are plain object fields, unsynchronized.
 */
package com.miui.keyguard.editor.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.HardwareRenderer
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.RenderNode
import android.os.Looper
import android.os.Parcelable
import android.os.SystemClock
import android.os.SystemProperties
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceControl
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl
import android.widget.FrameLayout
import android.app.UiModeManager
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.edit.wallpaper.GLTextureView
import com.miui.keyguard.editor.edit.wallpaper.HierarchyImageView
import com.miui.keyguard.editor.edit.wallpaper.VideoTextureView
import com.miui.keyguard.editor.view.RoundOutlineProvider
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.animation.Folme
import miuix.animation.ITouchStyle
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.app.AppCompatActivity
import miuix.core.util.HyperMaterialUtils
import miuix.core.util.MaterialConfig
import miuix.core.util.MaterialDayNightConfig
import miuix.core.util.MiuiBlurUtils
import miuix.core.util.MiuixUIUtils
import miuix.internal.util.ReflectUtil
import miuix.theme.token.BloomStrokeToken
import miuix.theme.token.ColorBlendToken
import miuix.theme.token.MaterialDayNightToken
import miuix.theme.token.MaterialToken

object ViewUtil {
    /**
     * Filled on first use by the decorate default arguments. Whichever context resolves it first
     * fixes the color for every later call.
     */
    private var backgroundColorForLite: Int? = null

    /**
     * Filled from 60dp the first time setBackgroundBlurModeWhenBlurEnabled uses its default
     * radius.
     */
    private var defaultBlurRadius: Float? = null

    /**
     * Both material tokens share level, name and blend. Only glassStrokeMaterial adds the small
     * glass stroke, and decorateFrostedPured uses the stroke-less one.
     */
    private var glassStrokeMaterial: MaterialToken = MaterialToken.Builder(
        30, "button-bloom", "light"
    ).setColorBlend(ColorBlendToken.Colored_Extra_Thin_Light).setBloomStroke(BloomStrokeToken.Glass_Stroke_Small_Light).build()

    private var frostedPuredMaterial: MaterialToken = MaterialToken.Builder(
        30, "button-bloom", "light"
    ).setColorBlend(ColorBlendToken.Colored_Extra_Thin_Light).build()

    /**
     * Light and dark tokens for decorateAutoBottomPadBackground; the day/night config picks
     * between them by mode.
     */
    private val customMaterialLight = MaterialToken.Builder(10, "custom-material", "light")
        .setColorBlend(ColorBlendToken.Pured_Thick_Light)
        .setElementBlur(100)
        .setBloomStroke(BloomStrokeToken.Glass_Stroke_Big_Light)
        .build()

    private val customMaterialDark = MaterialToken.Builder(10, "custom-material", "dark")
        .setColorBlend(ColorBlendToken.Pured_Thick_Dark)
        .setElementBlur(100)
        .setBloomStroke(BloomStrokeToken.Glass_Stroke_Big_Dark)
        .build()

    /**
     * Maps MotionEvent action constants to readable names. mapOf keeps the last pair for a
     * repeated key, so where constants share a value the later name wins; for example,
     * ACTION_POINTER_DOWN and ACTION_POINTER_1_DOWN are both 5, and 5 maps to the second.
     */
    private val actionMap = mapOf(
        MotionEvent.ACTION_DOWN to "ACTION_DOWN",
        MotionEvent.ACTION_UP to "ACTION_UP",
        MotionEvent.ACTION_MOVE to "ACTION_MOVE",
        MotionEvent.ACTION_CANCEL to "ACTION_CANCEL",
        MotionEvent.ACTION_OUTSIDE to "ACTION_OUTSIDE",
        MotionEvent.ACTION_POINTER_DOWN to "ACTION_POINTER_DOWN",
        MotionEvent.ACTION_POINTER_UP to "ACTION_POINTER_UP",
        MotionEvent.ACTION_HOVER_MOVE to "ACTION_HOVER_MOVE",
        MotionEvent.ACTION_SCROLL to "ACTION_SCROLL",
        MotionEvent.ACTION_HOVER_ENTER to "ACTION_HOVER_ENTER",
        MotionEvent.ACTION_HOVER_EXIT to "ACTION_HOVER_EXIT",
        MotionEvent.ACTION_BUTTON_PRESS to "ACTION_BUTTON_PRESS",
        MotionEvent.ACTION_BUTTON_RELEASE to "ACTION_BUTTON_RELEASE",

        MotionEvent.ACTION_POINTER_INDEX_MASK to "ACTION_POINTER_INDEX_MASK",
        MotionEvent.ACTION_POINTER_INDEX_SHIFT to "ACTION_POINTER_INDEX_SHIFT",
        MotionEvent.ACTION_POINTER_1_DOWN to "ACTION_POINTER_1_DOWN",
        MotionEvent.ACTION_POINTER_2_DOWN to "ACTION_POINTER_2_DOWN",
        MotionEvent.ACTION_POINTER_3_DOWN to "ACTION_POINTER_3_DOWN",
        MotionEvent.ACTION_POINTER_1_UP to "ACTION_POINTER_1_UP",
        MotionEvent.ACTION_POINTER_2_UP to "ACTION_POINTER_2_UP",
        MotionEvent.ACTION_POINTER_3_UP to "ACTION_POINTER_3_UP",
        MotionEvent.ACTION_POINTER_ID_MASK to "ACTION_POINTER_ID_MASK",
        MotionEvent.ACTION_POINTER_ID_SHIFT to "ACTION_POINTER_ID_SHIFT"
    )

    /**
     * Runs the template's pre-screenshot action, then waits for the avoid controller's hierarchy
     * check if one exists, otherwise captures at once. With skipScreenshot, the callback gets code
     * 6 and no bitmaps instead of a capture.
     */
    suspend fun checkHierarchyThenTakeScreenshot(
        target: BaseTemplateView,
        screenshots: Screenshots,
        skipScreenshot: Boolean,
        onScreenshotCaptured: suspend (wallpaper: Bitmap?, errorCode: Int?, homeBitmap: Bitmap?) -> Unit
    ): Unit = with(target) {
        editingTemplateActionBeforeTakeScreenshot()
        // The cast assumes hierarchyLayer is a HierarchyImageView or null; any other type throws
        // ClassCastException.
        val avoidController = (hierarchyLayer as HierarchyImageView?)?.avoidController
        if (avoidController != null) {
            avoidController.startScreenshotCheck(object : OnScreenshotTemplateCheckListener {
                override suspend fun onHierarchyCheckEnd(result: Map<String, Boolean>) {
                    val templateView = target
                    Log.i("ViewUtil", "screenshot template hierarchy check done $result skipScreenshot=$skipScreenshot")
                    // Check results are merged into the shared screenshots map, so ids from
                    // earlier checks keep their values unless overwritten.
                    result.forEach { (id, v) -> screenshots.hierarchyCheckResult[id] = v }
                    // A failed avoid result marks the template edited with code 40 and switches
                    // off user-opened hierarchy before capturing.
                    if (!screenshots.getScreenshotAvoidResult(templateView.context as? DeviceScreenshotHelper.ScreenshotContext, templateView.isDualClock)) {
                        templateView.onEdited(40, null)
                        (templateView.hierarchyLayer as HierarchyImageView?)?.avoidController?.setUserOpenHierarchy(false)
                    }
                    if (skipScreenshot) {
                        onScreenshotCaptured.invoke(null, 6, null)
                    } else {
                        templateView.takeScreenshot(onScreenshotCaptured)
                    }
                }
            })
        } else {
            Log.i("ViewUtil", "checkHierarchyThenTakeScreenshot direct invoke takeScreenshot skipScreenshot=$skipScreenshot")
            if (skipScreenshot) {
                onScreenshotCaptured.invoke(null, 6, null)
            } else {
                takeScreenshot(onScreenshotCaptured)
            }
        }
    }

    /** The same capture for the callers that pass the view (both forms are called). */
    @JvmName("takeScreenshotOf")
    fun takeScreenshot(view: BaseTemplateView, onScreenshotCaptured: suspend (wallpaper: Bitmap?, errorCode: Int?, homeBitmap: Bitmap?) -> Unit) {
        view.takeScreenshot(onScreenshotCaptured)
    }

    /**
     * Chooses the capture route by wallpaper view type. For image wallpapers, it draws the whole
     * template into a hardware bitmap and takes the home bitmap as described below.
     */
    fun BaseTemplateView.takeScreenshot(onScreenshotCaptured: suspend (wallpaper: Bitmap?, errorCode: Int?, homeBitmap: Bitmap?) -> Unit) {
        val wallpaperParentView = wallpaperLayer?.wallpaperLayerView()
        if (wallpaperParentView is GLTextureView) {
            Log.i("ViewUtil", "wallpaperLayerView GLTextureView")
            takeScreenshot(wallpaperParentView, onScreenshotCaptured)
        } else if (wallpaperParentView is VideoTextureView) {
            Log.i("ViewUtil", "wallpaperLayerView VideoTextureView")
            invokeOnTextureUpdated(wallpaperParentView, onScreenshotCaptured)
        } else {
            Log.i("ViewUtil", "wallpaperLayerView ImageView ${wallpaperParentView == null}")
            // Prefers the editor activity's view-model scope, so the capture belongs to that
            // activity. Other contexts use the scope the view model supplies for them.
            val coroutineScope: CoroutineScope =
                (context as? EditorActivity)?.let {
                    EditorActivityViewModel.getViewModel(it).viewModelScope
                }
                    ?: EditorActivityViewModel.getCoroutineScope(context)

            coroutineScope.launch {
                val wallpaper = drawToHardwareBitmap(this@takeScreenshot)
                val homeTemplateView = DeviceScreenshotHelper.getCurrentHomeTemplateWeak()?.get()
                val homeWallpaperLayerView = (homeTemplateView?.wallpaperLayer as CombinedWallpaperView?)?.wallpaperLayerView()
                val homeWallpaperView = (homeWallpaperLayerView as? GLTextureView)
                Log.i("ViewUtil", "takeScreenshot: create new wallpaperScreenshot homeWallpaperView=$homeWallpaperView")
                // Uses the current home template's GL view when it has a size; otherwise draws
                // this template's own wallpaper layer.
                var wallpaperScreenshot: Bitmap? = (if (homeWallpaperView != null && homeWallpaperView.width > 0 && homeWallpaperView.height > 0)
                    withContext(Dispatchers.IO) {
                        // Creates an ARGB_8888 bitmap of the view's size on the IO dispatcher;
                        // getBitmap fills it with the texture content.
                        BitmapCreator.createBitmap(homeWallpaperView.width, homeWallpaperView.height, Bitmap.Config.ARGB_8888)?.apply {
                            homeWallpaperView.getBitmap(this)
                        }
                    }
                else (this@takeScreenshot.wallpaperLayer as CombinedWallpaperView?)?.let {
                    drawToHardwareBitmap(it)
                })
                // Code 3 if either bitmap is null, else 0.
                onScreenshotCaptured.invoke(wallpaper, if (wallpaper == null || wallpaperScreenshot == null) 3 else 0, wallpaperScreenshot)
            }
        }
    }

    /**
     * A GL view with no frame yet defers capture until its first texture update.
     */
    private fun BaseTemplateView.takeScreenshot(
        wallpaperLayerView: GLTextureView, onScreenshotCaptured: suspend (wallpaper: Bitmap?, errorCode: Int?, homeBitmap: Bitmap?) -> Unit
    ) {
        if (!wallpaperLayerView.isTextureUpdated()) {
            Log.w("ViewUtil", "texture not updated")
            wallpaperLayerView.addTextureUpdatedListener {
                Log.i("ViewUtil", "onSurfaceTextureUpdated")
                invokeOnTextureUpdated(wallpaperLayerView, onScreenshotCaptured)
            }
        } else invokeOnTextureUpdated(wallpaperLayerView, onScreenshotCaptured)
    }

    /**
     * Copies the texture on the Default dispatcher, using RGB_565 while editing or in an edit
     * transition and ARGB_8888 otherwise. A failure gives a null wallpaper, which
     * invokeOnScreenshotCaptured turns into code 3.
     */
    private fun BaseTemplateView.invokeOnTextureUpdated(
        wallpaperLayerView: TextureView, onScreenshotCaptured: suspend (wallpaper: Bitmap?, errorCode: Int?, homeBitmap: Bitmap?) -> Unit
    ) {
        val coroutineScope = EditorActivityViewModel.getCoroutineScope(context)
        coroutineScope.launch {
            val wallpaper = withContext(Dispatchers.Default) {
                try {
                    BitmapCreator.createBitmap(
                        wallpaperLayerView.width, wallpaperLayerView.height,
                        (if (editFragment != null || isEditTransition) Bitmap.Config.RGB_565 else Bitmap.Config.ARGB_8888)
                    )?.apply {
                        wallpaperLayerView.getBitmap(this)
                    }
                } catch (e: Exception) {
                    Log.e("ViewUtil", "wallpaperLayerView.bitmap error", e)
                    null
                }
            }
            invokeOnScreenshotCaptured(wallpaper, this@invokeOnTextureUpdated, onScreenshotCaptured)
        }
    }

    /**
     * Always 1, so the composite keeps the wallpaper's pixel size.
     */
    private fun getScaleRate(templateView: BaseTemplateView?): Float {
        return 1f
    }

    /**
     * Records the wallpaper plus every screenshot layer of the template into a RenderNode, renders
     * that to a hardware bitmap, and copies it to a software ARGB_8888 bitmap. resultCodeInput
     * overrides the computed code, and a drawing exception reports code 3 and returns early. A
     * null wallpaper ends in a null result with code 3; a null templateView passes the wallpaper
     * through uncomposited.
     */
    private suspend fun invokeOnScreenshotCaptured(
        wallpaper: Bitmap?,
        templateView: BaseTemplateView?,
        onScreenshotCaptured: suspend (wallpaper: Bitmap?, errorCode: Int?, homeBitmap: Bitmap?) -> Unit,
        resultCodeInput: Int? = null,
    ) {

        Log.i("ViewUtil", "invokeOnScreenshotCaptured")
        wallpaper?.density = DeviceUtil.initialDensityDpi()
        var renderNode: RenderNode? = null
        val canvasScaleRate = getScaleRate(templateView)
        val width: Int = ((wallpaper?.width ?: 0) * canvasScaleRate).toInt()
        val height: Int = ((wallpaper?.height ?: 0) * canvasScaleRate).toInt()
        Log.i(
            "ViewUtil",
            "wallpaper is null ${wallpaper == null} width $width height $height templateView is null ${templateView == null} canvasScaleRate=${canvasScaleRate}"
        )
        try {
            val glTextureView = (templateView?.wallpaperLayer as CombinedWallpaperView?)?.wallpaperLayerView() as? GLTextureView
            Log.d("ViewUtil", "glTextureView=${glTextureView != null}")
            if (width > 0 && height > 0 && wallpaper != null && templateView != null) {
                renderNode = RenderNode("drawToBitmap")
                renderNode.setPosition(0, 0, width, height)
                try {
                    Log.i("ViewUtil", "invokeOnScreenshotCaptured: renderNode = $renderNode")
                    val recordingCanvas = renderNode.beginRecording()
                    recordingCanvas.scale(canvasScaleRate, canvasScaleRate)
                    recordingCanvas.drawBitmap(wallpaper, 0f, 0f, Paint())
                    // Frames and scale tips are hidden only while recording, so they stay out of
                    // the capture.
                    templateView.hideAllFrame()
                    templateView.scaleTipsIsVisible(false)
                    templateView.beginDrawing(recordingCanvas)
                    val layersForScreenshot = templateView.layersForScreenshot
                    for (layer in layersForScreenshot) {
                        layer.draw(recordingCanvas)
                    }
                    templateView.showAllFrame()
                    templateView.scaleTipsIsVisible(true)
                } finally {
                    // endRecording must pair with beginRecording even if drawing throws. In the
                    // edit fragment with clock effect 2, the GL view is asked to render again
                    // afterwards.
                    renderNode.endRecording()
                    val ef = templateView.editFragment
                    if (ef != null && templateView.templateConfig?.lockscreenInfo?.clockInfo?.clockEffect == 2 && glTextureView != null) {
                        glTextureView.requestRender()
                    }
                }

                Log.i("ViewUtil", "finish draw above wallpaper layers")
            }
        } catch (e: Exception) {
            Log.i("ViewUtil", "draw above wallpaper layers error", e)
            onScreenshotCaptured.invoke(null, 3, null)
            return
        }
        val resultCode: Int = resultCodeInput
            ?: if (wallpaper == null) 3
            else 0
        Log.i("ViewUtil", "result code: $resultCode")
        val shotWallpaper = withContext(Dispatchers.Default) {
            var softwareWallpaper: Bitmap? = null
            try {
                val node = renderNode
                val hardwareBitmap = if (node != null) {
                    // The hardware bitmap is copied to a software one and recycled at once, so
                    // only the copy leaves this block.
                    createHardwareBitmap(node, width, height).let {
                        val copied = it?.copy(Bitmap.Config.ARGB_8888, false)
                        BitmapUtil.recycleBitmap(it, "hardware bitmap")
                        copied
                    }
                } else wallpaper
                Log.i("ViewUtil", "hardwareBitmap is null ${hardwareBitmap == null}")
                softwareWallpaper = hardwareBitmap
            } catch (e: Exception) {
                Log.i("ViewUtil", "convert to soft bitmap error", e)
            }
            softwareWallpaper
        }

        // The home bitmap falls back from this template's home wallpaper layer, to the current
        // home template's wallpaper layer, to the raw wallpaper. It is dropped whenever the
        // composite is null.
        val homeWallpaper = withContext(Dispatchers.Default) {
            (templateView?.homeWallpaperLayer as CombinedWallpaperView?)?.getWallpaperBitmap(wallpaper)
                ?: DeviceScreenshotHelper.getCurrentHomeTemplateWeak()?.get()?.let {
                    (it.wallpaperLayer as CombinedWallpaperView?)?.getWallpaperBitmap(wallpaper)
                } ?: wallpaper
        }
        onScreenshotCaptured.invoke(shotWallpaper, if (shotWallpaper != null) resultCode else 3, homeWallpaper.takeIf { shotWallpaper != null })
    }

    /**
     * Rounds the float bounds outward, so partly covered pixels count: a left of 10.4 becomes 10
     * and a right of 20.2 becomes 21.
     */
    fun getShowRect(target: View, rect: Rect): Unit = with(target) {
        val rectF = RectF()
        getShowRect(target, rectF)
        Rect().also {
            rectF.roundOut(it)
            rect.set(it)
        }
    }

    /**
     * Builds the on-screen rect from the view's screen position plus its size times the scale
     * factors. For example, a 50x40 view at (100, 200) with scale 2 gives (100, 200, 200, 280).
     */
    fun getShowRect(target: View, rect: RectF, parentScaleX: Float = target.scaleX, parentScaleY: Float = target.scaleY): Unit = with(target) {
        val location = IntArray(2)
        getLocationOnScreen(location)
        val left: Float = location[0].toFloat()
        val top: Float = location[1].toFloat()
        val right: Float = left + width * parentScaleX
        val bottom: Float = top + height * parentScaleY
        rect.set(left, top, right, bottom)
    }

    /**
     * The margin setters change only MarginLayoutParams and quietly do nothing for other params.
     * Reassigning layoutParams triggers a new layout.
     */
    fun setViewMarginBottom(view: View, marginBottom: Int) {
        val params = view.layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            params.bottomMargin = marginBottom
            view.layoutParams = params
        }
    }

    @JvmStatic
    fun setMarginBottom(target: View, marginBottom: Int): Unit = with(target) {
        val params = layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            params.bottomMargin = marginBottom
            layoutParams = params
        }
    }

    @JvmStatic
    fun View.setMarginEnd(marginEnd: Int) {
        val params = layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            params.marginEnd = marginEnd
            layoutParams = params
        }
    }

    @JvmStatic
    fun setMarginTop(target: View, top: Int): Unit = with(target) {
        val params = layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            params.topMargin = top
            layoutParams = params
        }
    }

    @JvmStatic
    fun setMargins(view: View?, left: Int, top: Int, right: Int, bottom: Int) {
        if (view == null) return
        val layoutParams = view.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.setMargins(left, top, right, bottom)
            view.layoutParams = layoutParams
        }
    }

    /**
     * Unlike the margin setters, these throw if the view has no layout params yet.
     */
    fun setWidth(target: View, width: Int): Unit = with(target) {
        val layoutParams = layoutParams
        layoutParams.width = width
        this.layoutParams = layoutParams
    }

    fun setHeight(target: View, height: Int): Unit = with(target) {
        val layoutParams = layoutParams
        layoutParams.height = height
        this.layoutParams = layoutParams
    }

    /**
     * Only FrameLayout params take gravity here; other params are left unchanged.
     */
    fun setGravity(target: View, gravity: Int): Unit = with(target) {
        val layoutParams = (layoutParams as? FrameLayout.LayoutParams) ?: return
        layoutParams.gravity = gravity
        this.layoutParams = layoutParams
    }

    @JvmName("getColorOfView")
    fun View.getColor(@ColorRes id: Int) = ContextCompat.getColor(context, id)

    /**
     * Drops clicks within gap ms of the last accepted one, and the first click always passes. With
     * gap 1000, after an accepted click at 5000 ms, a click at 5500 is dropped and one at 6200 is
     * accepted. The timestamp lives in this listener's closure, so each call starts fresh.
     */
    fun View.setThrottledClickListener(listener: View.OnClickListener, gap: Long = 1000) {
        var lastClickTime: Long = 0
        setOnClickListener {
            val currentTime = SystemClock.uptimeMillis()
            if (lastClickTime == 0L || currentTime - lastClickTime > gap) {
                lastClickTime = currentTime
                listener.onClick(it)
            } else {
                Log.d("ViewUtil", "click gap is too short")
            }
        }
    }

    /**
     * Custom buttons get a day/night material with element blur 40, chosen by isEditorMode;
     * otherwise a plain light or dark drawable is chosen by the same flag. Earlier background blur
     * is cleared first so the styles do not stack.
     */
    fun decorateCustomButton(view: View, isCustomize: Boolean, isEditorMode: Boolean) {
        MiuiBlurUtils.clearBackgroundBlur(view)
        if (isCustomize) {
            val lightToken = MaterialToken.Builder(
                10,
                "custom-material",
                "light"
            ).setColorBlend(ColorBlendToken.Colored_Extra_Thin_Light).setElementBlur(40).build()
            val darkToken = MaterialToken.Builder(
                10,
                "custom-material", "dark"
            ).setColorBlend(ColorBlendToken.Colored_Thin_Dark).setElementBlur(40).build()
            val dayNightConfig = MaterialDayNightConfig.create(MaterialDayNightToken(lightToken, darkToken))
            view.setBackgroundResource(R.drawable.kg_settings_background_customize_button_constrain)
            dayNightConfig?.getBlurConfig(isEditorMode)?.let { blurConfig ->
                HyperMaterialUtils.applyContainer(view, blurConfig.blurRadius)
            }
            HyperMaterialUtils.applyElement(view, dayNightConfig?.get(isEditorMode))
        } else {
            if (isEditorMode)
                view.setBackgroundResource(R.drawable.kg_settings_background_customize_light)
            else view.setBackgroundResource(R.drawable.kg_settings_background_customize_dark)
        }
    }

    /**
     * Sets blur only when the view can use it; otherwise the view is left as it is.
     */
    fun setBackgroundBlurModeWhenBlurEnabled(
        target: View,
        blurRadius: Float = defaultBlurRadius ?: DensityUtils.dp2Px(60).toFloat().also { defaultBlurRadius = it },
        mode: Int = BlurMode.MODE1.mode
    ): Unit = with(target) {
        if (canUseBlur()) {
            setBackgroundBlurMode(blurRadius, mode)
        }
    }

    fun clearBackgroundBlurModeWhenBlurEnabled(target: View): Unit = with(target) {
        if (canUseBlur()) {
            clearBlurMode()
        }
    }

    /**
     * Resolves a corner radius (0 when radiusId is 0) and two blend colors, applied as SRC_OVER
     * then COLOR_BURN. A null backgroundPureId keeps decorateBackground's default lite color.
     */
    fun decorateBackgroundByDefault(
        target: View,
        radiusId: Int,
        blendColor1Id: Int = R.color.kg_function_button_blend_color1,
        blendColor2Id: Int = R.color.kg_function_button_blend_color2,
        backgroundPureId: Int? = null,
        enableBlur: Boolean = true,
    ): Unit = with(target) {
        val radius: Float = if (radiusId != 0) resources.getDimension(radiusId) else 0f
        val blendColor1 = ContextCompat.getColor(context, blendColor1Id)
        val blendColor2 = ContextCompat.getColor(context, blendColor2Id)
        if (backgroundPureId == null) decorateBackground(
            radius, arrayOf(
                BlendColorInfo(blendColor1, BlendMode.SRC_OVER),
                BlendColorInfo(blendColor2, BlendMode.COLOR_BURN)
            ), enableBlur = enableBlur
        )
        else decorateBackground(
            radius, arrayOf(
                BlendColorInfo(blendColor1, BlendMode.SRC_OVER),
                BlendColorInfo(blendColor2, BlendMode.COLOR_BURN)
            ), backgroundPureId, enableBlur
        )
    }

    fun View.decorateBackground() {
        // 74dp blur radius converted to px
        val radius = 74f
        // Rounds dp to px: at density 2.75, 74 * 2.75 + 0.5 = 204.0, which truncates to 204.
        val blurRadius: Int = (radius * resources.displayMetrics.density + 0.5f).toInt()
        MiuiBlurUtils.setBackgroundOnlyBlur(this, blurRadius)
    }

    /**
     * A positive radius clips the view to a rounded outline. With blur enabled and usable, it
     * blurs and blends the given colors; otherwise it sets a rounded drawable built from
     * backgroundPureId.
     */
    fun View.decorateBackground(
        radius: Float,
        blendColors: Array<BlendColorInfo>,
        backgroundPureId: Int = backgroundColorForLite ?: context.getColor(R.color.kg_pure_background_color_for_lite).also { backgroundColorForLite = it },
        enableBlur: Boolean = true,
        backgroundBlurRadius: Float = radius
    ) {
        if (radius > 0) {
            clipToOutline = true
            outlineProvider = RoundOutlineProvider(radius)
        }
        if (enableBlur && canUseBlur()) {
            setBackgroundBlurMode(backgroundBlurRadius)
            blurAndBlendBackground(blendColors)
        } else {
            background = radius.createRoundDrawable(backgroundPureId)
        }
    }

    /**
     * Tries the custom material's blur on view, with its dp radius converted to px. If the config
     * is missing or setBackgroundBlur returns false, it clears view's blur and blurs and blends
     * target instead. target always gets the outline and, when blur is off, the rounded drawable.
     */
    fun decorateAutoBottomPadBackground(
        target: View,
        view: View,
        frameRadius: Float,
        blendColors: Array<BlendColorInfo>,
        backgroundPureId: Int = backgroundColorForLite ?: target.context.getColor(R.color.kg_pure_background_color_for_lite).also { backgroundColorForLite = it },
        isEditorMode: Boolean = true,
        enableBlur: Boolean = true,
        backgroundBlurRadius: Float = frameRadius
    ): Unit = with(target) {
        if (frameRadius > 0) {
            clipToOutline = true
            outlineProvider = RoundOutlineProvider(frameRadius)
        }
        MiuiBlurUtils.clearBackgroundBlur(view)
        if (enableBlur && canUseBlur()) {
            val dayNightConfig = MaterialDayNightConfig.create(MaterialDayNightToken(customMaterialLight, customMaterialDark))
            val blurConfig = dayNightConfig?.getBlurConfig(isEditorMode)
            val ret: Boolean = blurConfig?.let {
                val result = MiuiBlurUtils.setBackgroundBlur(view, MiuixUIUtils.dp2px(view.context, blurConfig.blurRadius))
                Log.d("ViewUtil", "HyperMaterialUtils applyContainer result = $result")
                result
            } ?: false

            if (ret == false) {
                MiuiBlurUtils.clearBackgroundBlur(view)
                setBackgroundBlurMode(backgroundBlurRadius)
                blurAndBlendBackground(blendColors)
            } else {
                HyperMaterialUtils.applyElement(view, dayNightConfig?.get(isEditorMode))
            }
        } else {
            background = frameRadius.createRoundDrawable(backgroundPureId)
        }
    }

    /**
     * Sets blur mode 1, then the frosted material's blend colors and modes when present, then the
     * material itself. Without blur, it sets a rounded drawable.
     */
    fun View.decorateFrostedPured(
        radius: Float,
        enableBlur: Boolean = true,
        backgroundPureId: Int = backgroundColorForLite ?: context.getColor(R.color.kg_pure_background_color_for_lite).also { backgroundColorForLite = it },
    ) {
        if (radius > 0) {
            clipToOutline = true
            outlineProvider = RoundOutlineProvider(radius)
        }
        if (enableBlur && canUseBlur()) {
            val materialConfig = MaterialConfig.create(frostedPuredMaterial)
            MiuiBlurUtils.setViewBlurMode(this, 1)
            materialConfig?.colorBlendConfig?.blendColors?.let {
                MiuiBlurUtils.setBackgroundBlendConfig(this, it, materialConfig.colorBlendConfig!!.blendModes)
            }
            HyperMaterialUtils.applyViewMaterial(this, materialConfig)
        } else {
            background = radius.createRoundDrawable(backgroundPureId)
        }
    }

    /**
     * True only for the explicit night setting; auto and other modes read as false.
     */
    fun getDarkMode(context: Context): Boolean {
        val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiMode.nightMode == UiModeManager.MODE_NIGHT_YES
    }

    fun View.isRtl() = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /**
     * Reads ViewRootImpl.mSurfaceControl by reflection. A null view, an unattached view or a
     * missing field all land in the catch and return null.
     */
    fun getViewRootImplSurfaceControl(view: View?): Parcelable? {
        return try {
            val viewRoot: ViewRootImpl = View::class.java.getMethod("getViewRootImpl").invoke(view) as ViewRootImpl
            Log.i("ViewUtil", "getViewRootImplSurfaceControl viewRoot = $viewRoot")
            val field = ViewRootImpl::class.java.getDeclaredField("mSurfaceControl")
            field.isAccessible = true
            val surfaceControl = field.get(viewRoot) as SurfaceControl
            Log.i("ViewUtil", "getViewRootImplSurfaceControl = $surfaceControl")
            surfaceControl
        } catch (e: Exception) {
            Log.e("ViewUtil", "reflect get surface control err", e)
            null
        }
    }

    /**
     * Same lookup through the getParentSurfaceControl method, with the same null result on any
     * failure.
     */
    fun getViewRootImplParentSurfaceControl(view: View?): Parcelable? {
        return try {
            val viewRoot: ViewRootImpl = View::class.java.getMethod("getViewRootImpl").invoke(view) as ViewRootImpl
            Log.i("ViewUtil", "getViewRootImplParentSurfaceControl viewRoot = $viewRoot")
            val method = ViewRootImpl::class.java.getMethod("getParentSurfaceControl")
            method.isAccessible = true
            val surfaceControl = method.invoke(viewRoot) as SurfaceControl
            Log.i("ViewUtil", "getViewRootImplParentSurfaceControl = $surfaceControl")
            surfaceControl
        } catch (e: Exception) {
            Log.e("ViewUtil", "reflect get surface control err", e)
            null
        }
    }

    /**
     * A disabled view is drawn at 30% opacity.
     */
    fun setEnabledAlpha(target: View, enabled: Boolean): Unit = with(target) {
        alpha = if (enabled) {
            1f
        } else {
            0.3f
        }
    }

    /**
     * If the system property cannot be read, smooth corners count as unsupported.
     */
    private fun supportViewSmoothCorner(): Boolean {
        return try {
            SystemProperties.getBoolean("persist.sys.support_view_smoothcorner", false)
        } catch (e: Exception) {
            Log.e("ViewUtil", "supportViewSmoothCorner failed", e)
            false
        }
    }

    /**
     * Calls setSmoothCornerEnabled reflectively only when the property reports support. A view
     * class without that method only logs.
     */
    fun setSmoothCornerEnabled(target: View, enabled: Boolean): Unit = with(target) {
        try {
            val supported = supportViewSmoothCorner()
            Log.i("ViewUtil", "setSmoothCornerEnabled -> isViewSmoothCornerSupported = $supported")
            if (supported) {
                javaClass.getMethod("setSmoothCornerEnabled", Boolean::class.java).invoke(this, enabled)
            }
        } catch (e: Exception) {
            Log.e("ViewUtil", "setSmoothCornerEnabled failed", e)
        }
    }

    /**
     * Feeds every touch to the Folme style for an 8% tint and a 0.9 scale. It returns false so the
     * view still handles the event, and it replaces any earlier touch listener.
     */
    fun View.applyPressedState(): ITouchStyle = Folme.useAt(this).touch().setTint(0.08f, 1f, 1f, 1f).setScale(.9f)
        .apply {
            this@applyPressedState.setOnTouchListener { _, event ->
                onMotionEvent(event)
                false
            }
        }

    /**
     * Stores the flag as a decor-view tag; readApplyFlag consumes it.
     */
    fun writeApplyFlag(target: DialogInterface, applyCancel: Boolean): Unit = with(target) {
        if (this is AlertDialog) {
            this.window?.decorView?.let {
                it.setTag(R.id.kg_apply_flag, applyCancel)
                Log.i("ViewUtil", "writeApplyFlag: applyCancel = $applyCancel")
            }
        } else Log.w("ViewUtil", "writeApplyFlag failed: is not AlertDialog.")
    }

    /**
     * Reads and clears the tag, so a second read returns null. A missing or non-Boolean tag also
     * gives null.
     */
    fun readApplyFlag(target: DialogInterface): Boolean? = with(target) {
        if (this is AlertDialog) {
            this.window?.decorView?.let {
                val flag = it.getTag(R.id.kg_apply_flag)
                it.setTag(R.id.kg_apply_flag, null)
                if (flag is Boolean) {
                    return flag
                }
            }
        } else Log.w("ViewUtil", "readApplyFlag failed: is not AlertDialog.")
        return null
    }

    fun isUiThread() = Looper.getMainLooper().isCurrentThread

    /**
     * Runs inline on the main thread. Otherwise it launches on the activity's lifecycle scope,
     * then the given scope, then a new main scope; the runnable runs on whatever dispatcher the
     * chosen scope uses.
     */
    fun runOnUIThread(activity: AppCompatActivity?, scope: CoroutineScope?, runnable: Runnable) {
        if (isUiThread()) {
            runnable.run()
        } else (activity?.lifecycleScope
            ?: scope
            ?: CoroutineScope(Dispatchers.Main))
                .launch {
                    runnable.run()
                }
    }

    @JvmStatic
    fun setVisibility(view: View?, visibility: Int) {
        view?.visibility = visibility
    }

    @JvmStatic
    fun <T : View> doIfNotNull(target: T?, consumer: Consumer<T>) {
        if (target != null) {
            consumer.accept(target)
        }
    }

    /**
     * Records the view into a RenderNode and renders it to a hardware bitmap. Lite devices use a
     * 0.6 scale, so a 1080x2400 view yields a 648x1440 bitmap, and any exception returns null.
     */
    internal fun drawToHardwareBitmap(view: View): Bitmap? {
        val bitmap: Bitmap? = try {
            val renderNode = RenderNode("drawToHardwareBitmap")
            val scale: Float = if (DeviceUtil.isLiteDevice()) {
                0.6f
            } else 1f
            val width = (view.width * scale).toInt()
            val height = (view.height * scale).toInt()
            renderNode.setPosition(0, 0, width, height)
            try {
                Log.i("ViewUtil", "drawToHardwareBitmap: begin, renderNode = $renderNode")
                val recordingCanvas = renderNode.beginRecording()
                recordingCanvas.scale(scale, scale)
                view.draw(recordingCanvas)
            } finally {
                renderNode.endRecording()
                Log.i("ViewUtil", "drawToHardwareBitmap end")
            }
            createHardwareBitmap(renderNode, width, height)
        } catch (e: Exception) {
            Log.e("ViewUtil", "drawToHardwareBitmap error", e)
            null
        }
        return bitmap
    }

    /**
     * Calls HardwareRenderer.createHardwareBitmap by reflection. The result is hardware-backed, so
     * reading its pixels needs a software copy like the one invokeOnScreenshotCaptured makes.
     */
    internal fun createHardwareBitmap(renderNode: RenderNode?, width: Int, height: Int): Bitmap? {
        return ReflectUtil.callStaticObjectMethod(
            HardwareRenderer::class.java,
            Bitmap::class.java,
            "createHardwareBitmap",
            arrayOf(RenderNode::class.java, Int::class.java, Int::class.java),
            *arrayOf(renderNode, width, height)
        ) as Bitmap?
    }

    fun getColor(view: View, @ColorRes colorRes: Int): Int = view.context.getColor(colorRes)

    /**
     * Draws the view in software into an ARGB_8888 bitmap of its current size, and any exception
     * gives null.
     */
    fun drawToBitmap(target: View): Bitmap? = with(target) {
        val bitmap: Bitmap? = try {
            BitmapCreator.createBitmap(width, height, Bitmap.Config.ARGB_8888)?.apply {
                target.draw(Canvas(this))
            }
        } catch (e: Exception) {
            Log.e("ViewUtil", "drawToBitmap error", e)
            null
        }
        return bitmap
    }
}
