/*
 * Keeps one child view that shows the template's wallpaper and forwards the IWallpaperLayer calls
 * to it. switchWallpaperView picks the child by resource type and source, reusing the current one
 * when its kind fits. It then loads the bitmap and position, the scaling flag and the blur.
 * Settings given to this view (template flag, callback, gesture listeners, long-click listener)
 * are also kept here, so a replacement child receives them again. Touch dispatch tracks whether a
 * gesture is under way, and a one-shot listener is told when the wallpaper is first shown.
 */
package com.miui.keyguard.editor.edit.wallpaper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RenderEffect
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.data.template.WallpaperInfoType
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.base.CombineEditListener
import com.miui.keyguard.editor.edit.base.WallpaperEditor

private const val TAG = "Keyguard-Editor-CombinedWallpaperView"

/**
 * The wallpaper layer of a template. It holds the view that fits the wallpaper's resource type (a
 * video surface for videos; for images the GL view that draws the glass effects in an effects
 * template, an image view otherwise) and hands the layer calls on to it.
 */
class CombinedWallpaperView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), IWallpaperLayer {

    /**
     * The current child. It is null until the first switchWallpaperView, and until then the
     * forwarding calls do nothing or return null or a default.
     */
    private var layer: IWallpaperLayer? = null
    private var wallpaperCallback: WallpaperCallback? = null
    /**
     * Kept so every gesture listener can be added again to a new child; as a set, adding the same
     * listener twice keeps one entry.
     */
    private val listeners = HashSet<WallpaperChangedListener>()
    private var observeTouchClickListener: ObserverClickListener? = null
    private var onceCombineEditListener: CombineEditListener? = null
    private var longClickListener: OnLongClickListener? = null
    private var fromWhere: String? = null
    /**
     * Glass shader type, set from the info on each switch and by switchGlassShader.
     * currentMagicType reports this value, not the child's.
     */
    private var magicType = 0
    private var blurEnabled = false
    private var inTemplateValue = true
    /**
     * True from the first move of a touch until the touch ends or is cancelled.
     */
    private var scrollingOrScaling = false
    var isPreview = false
    var editFragment: EditFragment? = null
    var wallpaperInfo: WallpaperInfo? = null
        private set

    fun setFromWhere(from: String?) {
        fromWhere = from
    }

    /**
     * Shows the wallpaper of the info: the child view is replaced when the resource type needs
     * another kind of view.
     */
    fun switchWallpaperView(
        wallpaperInfo: WallpaperInfo,
        wallpaper: Bitmap?,
        positionInfo: WallpaperPositionInfo?,
        keepMatrix: Boolean,
        animate: Boolean,
        infoType: WallpaperInfoType? = null,
        editable: Boolean = true,
    ) {
        Log.d(TAG, "switchWallpaperView: ${wallpaperInfo.resourceType} infoType=$infoType editable=$editable")
        this.wallpaperInfo = wallpaperInfo
        magicType = wallpaperInfo.magicType
        val isVideo = wallpaperInfo.resourceType == "video"
        val current = layer
        // Any image child is reused for an image, whichever of the two image kinds it is. Only a
        // change between video and image, or having no child yet, creates a new one.
        val next: IWallpaperLayer = when {
            isVideo && current is VideoTextureView -> current
            !isVideo && (current is WallpaperImageView || current is GLTextureView) -> current
            isVideo -> VideoTextureView(context)
            fromWhere == "EffectsTemplateView" -> GLTextureView(context).also { it.fromWhere = fromWhere }
            else -> WallpaperImageView(context).also { it.fromWhere = fromWhere }
        }
        // The old child is removed before the new one is added, and the stored settings are then
        // replayed onto the new child.
        if (next !== current) {
            current?.wallpaperLayerView()?.let { removeView(it) }
            layer = next
            next.wallpaperLayerView()?.let {
                addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
            next.setInTemplate(inTemplateValue)
            next.setWallpaperCallback(wallpaperCallback)
            listeners.forEach { next.addGestureListener(it) }
            next.wallpaperLayerView()?.setOnLongClickListener(longClickListener)
        }
        // The child gets the info's shader type on every switch, including when it is reused.
        next.switchGlassShader(magicType, null)
        // With keepMatrix, the child's position for its current bitmap is kept, and positionInfo
        // is used when the child gives none.
        val position = if (keepMatrix) next.getPosition(next.originBitmap) ?: positionInfo else positionInfo
        next.setImageAndPosition(wallpaper, position, wallpaperInfo.resourceType, fromWhere)
        // Scaling is off in preview, when not editable, or for a type that WallpaperEditor does
        // not allow.
        next.setScaleable(editable && !isPreview && WallpaperEditor.canScale(wallpaperInfo.resourceType))
        setEnableBlurStatus(wallpaperInfo.enableBlur, animate)
    }

    /**
     * Applies a blur of radius 60 with clamped edges to the child view, or clears it. The flag is
     * stored even when there is no child.
     */
    fun setEnableBlurStatus(enable: Boolean, animate: Boolean = true) {
        blurEnabled = enable
        wallpaperLayerView()?.setRenderEffect(
            if (enable) RenderEffect.createBlurEffect(60f, 60f, Shader.TileMode.CLAMP) else null
        )
    }

    fun disableBlur() {
        setEnableBlurStatus(false, false)
    }

    fun isBlurEnabled(): Boolean = blurEnabled

    fun resetCurrentMagicType() {
        magicType = 0
    }

    /**
     * A GL child is asked to draw a frame, and any child is then invalidated.
     */
    fun requestRender() {
        (wallpaperLayerView() as? GLTextureView)?.requestRender()
        wallpaperLayerView()?.invalidate()
    }

    /**
     * The template showed the wallpaper for the first time: the layer draws it.
     */
    fun onFirstBindWallpaper() {
        requestRender()
        // Cleared before the call, so the listener fires at most once even if this method runs
        // again.
        onceCombineEditListener?.let {
            onceCombineEditListener = null
            it.onTemplateReady(1)
        }
    }

    fun releaseRender() {
        (wallpaperLayerView() as? GLTextureView)?.onPause()
    }

    /**
     * Also true while the gesture manager's animation runs after the finger lifts.
     */
    fun isScrollingOrScaling(): Boolean = scrollingOrScaling || layer?.gestureManager?.isAnimating == true

    fun setObserveTouchClickListener(listener: ObserverClickListener?) {
        observeTouchClickListener = listener
    }

    /**
     * Told once, when the wallpaper is first shown, that this layer is ready (state 1).
     */
    fun setOnceCombineEditListener(listener: CombineEditListener?) {
        onceCombineEditListener = listener
    }

    /**
     * Hands the listener that was not told yet to the layer that replaces this one.
     */
    fun takeOnceCombineEditListener(): CombineEditListener? =
        onceCombineEditListener.also { onceCombineEditListener = null }

    /**
     * Stored so a new child receives it; on the current child it also sets long-clickable only
     * when a listener is given.
     */
    fun setWallpaperLongClickListener(listener: OnLongClickListener?) {
        longClickListener = listener
        wallpaperLayerView()?.setOnLongClickListener(listener)
        wallpaperLayerView()?.isLongClickable = listener != null
    }

    /**
     * Only watches the events; each one is still passed on to the children.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                observeTouchClickListener?.onObserveTouchClick(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                scrollingOrScaling = true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> scrollingOrScaling = false
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * These reads come from the child, while the template flag, callback, listener set and magic
     * type come from this view's own state and hold even without a child.
     */
    override val gestureManager: GestureManager? get() = layer?.gestureManager
    override val inTemplate: Boolean get() = inTemplateValue
    override fun setInTemplate(inTemplate: Boolean) {
        inTemplateValue = inTemplate
        layer?.setInTemplate(inTemplate)
    }
    override val originBitmap: Bitmap? get() = layer?.originBitmap
    override fun setOriginBitmap(bitmap: Bitmap?) {
        layer?.setOriginBitmap(bitmap)
    }
    /**
     * Falls back to the info's resource type while there is no child.
     */
    override val wallpaperType: String? get() = layer?.wallpaperType ?: wallpaperInfo?.resourceType
    override fun setWallpaperType(type: String?) {
        layer?.setWallpaperType(type)
    }
    override fun getWallpaperMatrix(): Matrix? = layer?.getWallpaperMatrix()
    override fun setImageAndPosition(bitmap: Bitmap?, positionInfo: WallpaperPositionInfo?, type: String?, extra: String?) {
        layer?.setImageAndPosition(bitmap, positionInfo, type, extra)
    }
    override fun onWallpaperSelected(wallpaperTypeInfo: WallpaperTypeInfo?, magicType: String?) {
        layer?.onWallpaperSelected(wallpaperTypeInfo, magicType)
    }
    override fun getWallpaperCallback(): WallpaperCallback? = wallpaperCallback
    override fun setWallpaperCallback(callback: WallpaperCallback?) {
        wallpaperCallback = callback
        layer?.setWallpaperCallback(callback)
    }
    override val videoSurface: Surface? get() = layer?.videoSurface
    override val scaleable: Boolean? get() = layer?.scaleable
    override fun setScaleable(scaleable: Boolean?) {
        layer?.setScaleable(scaleable)
    }
    override fun addGestureListener(listener: WallpaperChangedListener) {
        listeners.add(listener)
        layer?.addGestureListener(listener)
    }
    /**
     * Returns the live set, not a copy.
     */
    override val wallpaperChangedListenerSet: HashSet<WallpaperChangedListener> get() = listeners
    override val glassInitScaleX: Float get() = layer?.glassInitScaleX ?: 1f
    override fun currentMagicType(): Int = magicType
    override fun getWallpaperBitmap(bitmap: Bitmap?): Bitmap? = layer?.getWallpaperBitmap(bitmap)
    override fun getPosition(bitmap: Bitmap?): WallpaperPositionInfo? = layer?.getPosition(bitmap)
    override val isCut: Boolean get() = layer?.isCut ?: false
    override fun wallpaperLayerView(): View? = layer?.wallpaperLayerView()
    override fun switchGlassShader(shaderType: Int, param: WallpaperEditParam?) {
        magicType = shaderType
        layer?.switchGlassShader(shaderType, param)
    }
}
