/*
 * Displays a bitmap wallpaper in an image view drawn through its matrix, and lets a GestureManager
 * rebuild that matrix from touches. setImageAndPosition, or onWallpaperSelected, installs the
 * bitmap and creates a new GestureManager bound to that drawable. onLayout and the width check fit
 * the drawable once the view has a size. Touches pass through onTouchEvent to the manager's scale
 * and gesture detectors. This view is handed to the manager and implements GestureListener. Its
 * onApply stores a copy of each matrix, applies it, redraws and tells every registered listener.
 * The scaleable flag is kept here, so a manager built later inherits it.
 */
package com.miui.keyguard.editor.edit.wallpaper

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.edit.base.WallpaperEditor

/**
 * Shows an image wallpaper. The gesture manager turns drags and pinches into the image matrix;
 * each new matrix goes to the listeners.
 */
class WallpaperImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs), IWallpaperLayer, GestureListener {

    /**
     * Null until a non-null bitmap is set. Every gesture path checks it, so without an image
     * touches fall back to plain view handling.
     */
    private var manager: GestureManager? = null
    override val gestureManager: GestureManager? get() = manager
    private var wallpaperCallback: WallpaperCallback? = null
    /**
     * A nullable Boolean. Only an exact true enables gesture handling in onTouchEvent, so null
     * acts as false.
     */
    private var scaleableValue: Boolean? = true
    private var type: String? = null
    private var origin: Bitmap? = null
    private var inTemplateValue = true
    /**
     * A copy of the last applied matrix. It stays null until the first onApply.
     */
    private var lastMatrix: Matrix? = null
    /**
     * A set, so registering the same listener twice still notifies it only once per change.
     */
    private val listeners = HashSet<WallpaperChangedListener>()
    var fromWhere: String? = null

    init {
        // The MATRIX scale type makes the view draw with imageMatrix, which is what onApply
        // changes. Other scale types would compute their own matrix.
        scaleType = ScaleType.MATRIX
    }

    override val inTemplate: Boolean get() = inTemplateValue
    override fun setInTemplate(inTemplate: Boolean) {
        inTemplateValue = inTemplate
    }

    override val originBitmap: Bitmap? get() = origin
    override fun setOriginBitmap(bitmap: Bitmap?) {
        origin = bitmap
    }

    override val wallpaperType: String? get() = type
    override fun setWallpaperType(type: String?) {
        this.type = type
    }

    /**
     * Before any gesture this returns a new copy of the current imageMatrix. After one, it returns
     * the stored lastMatrix object itself, not a copy.
     */
    override fun getWallpaperMatrix(): Matrix? = lastMatrix ?: Matrix(imageMatrix)

    override fun setImageAndPosition(bitmap: Bitmap?, positionInfo: WallpaperPositionInfo?, type: String?, extra: String?) {
        // A null type keeps the previous one, so a caller can change only the image.
        this.type = type ?: this.type
        // A null bitmap clears the image and drops the manager. That turns gestures off, makes
        // isCut false and makes getPosition return null.
        if (bitmap == null) {
            setImageDrawable(null)
            manager = null
            return
        }
        origin = bitmap
        val drawable = BitmapDrawable(resources, bitmap)
        setImageDrawable(drawable)
        // Each bitmap gets a new manager, because the manager is bound to this drawable and
        // position. It receives the current fromWhere and scaleable values, so set those before
        // the image for them to apply.
        manager = GestureManager(context, this, this, drawable, positionInfo).also {
            it.setFromWhere(fromWhere)
            it.setScaleable(scaleableValue)
        }
        // Fitting needs the view's size. Before the first layout the width is 0, so the fit is
        // left to onLayout.
        if (width > 0) {
            gestureManager?.targetViewFitSrcDrawable(extra)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Refits only when the bounds changed, for example on the first layout after an image was
        // set while the width was 0.
        if (changed) {
            gestureManager?.targetViewFitSrcDrawable("layout")
        }
    }

    override fun onWallpaperSelected(wallpaperTypeInfo: WallpaperTypeInfo?, magicType: String?) {
        // A selection without a bitmap is ignored and the current image stays.
        val bitmap = wallpaperTypeInfo?.bitmap ?: return
        setImageAndPosition(bitmap, null, wallpaperTypeInfo.type, magicType)
        // This runs after the image is set, so the new scaleable value also reaches the manager
        // just created.
        setScaleable(WallpaperEditor.canScale(wallpaperTypeInfo.type))
    }

    override fun getWallpaperCallback(): WallpaperCallback? = wallpaperCallback
    override fun setWallpaperCallback(callback: WallpaperCallback?) {
        wallpaperCallback = callback
    }

    override val videoSurface: Surface? get() = null

    override val scaleable: Boolean? get() = scaleableValue
    override fun setScaleable(scaleable: Boolean?) {
        scaleableValue = scaleable
        gestureManager?.setScaleable(scaleable)
    }

    override fun addGestureListener(listener: WallpaperChangedListener) {
        listeners.add(listener)
    }

    override val wallpaperChangedListenerSet: HashSet<WallpaperChangedListener> get() = listeners
    override val glassInitScaleX: Float get() = 1f
    override fun currentMagicType(): Int = 0

    /**
     * The wallpaper as shown: the view drawn into a bitmap of its size.
     */
    override fun getWallpaperBitmap(bitmap: Bitmap?): Bitmap? {
        // With no size nothing has been drawn yet, so the unscaled source bitmap is returned
        // instead.
        if (width <= 0 || height <= 0) return origin
        // The given bitmap is reused only if it matches the view size and is mutable, since a
        // Canvas needs a mutable bitmap. Otherwise a new ARGB_8888 bitmap is made. For example, a
        // 1080x2400 view given a 540x1200 bitmap allocates a new one.
        val target = bitmap?.takeIf { it.width == width && it.height == height && it.isMutable }
            ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(target))
        return target
    }

    override fun getPosition(bitmap: Bitmap?): WallpaperPositionInfo? = gestureManager?.getPosition(bitmap)
    override val isCut: Boolean get() = gestureManager?.isCut ?: false
    override fun wallpaperLayerView(): View = this
    override fun switchGlassShader(shaderType: Int, param: WallpaperEditParam?) {}

    override fun onApply(matrix: Matrix?, isExecuteTypeReset: Boolean?, resetExecuteMatrix: Matrix?) {
        if (matrix == null) return
        // Copied, so later changes to the caller's matrix object don't alter the stored state.
        lastMatrix = Matrix(matrix)
        imageMatrix = matrix
        invalidate()
        // Listeners receive the caller's matrix object, not the stored copy.
        for (listener in listeners) {
            listener.onChanged(matrix)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val manager = gestureManager
        // If scaling is off, or there is no event or no manager, the event goes to normal view
        // handling.
        if (scaleableValue != true || event == null || manager == null) {
            return super.onTouchEvent(event)
        }
        manager.notifyCheckNeedRemoveBackground()
        // Both detectors see every event. Calling them as separate statements, rather than inside
        // one ||, keeps the second call from being skipped.
        val scaled = manager.mScaleGestureDetector.onTouchEvent(event)
        val moved = manager.gestureDetector.onTouchEvent(event)
        // An ACTION_UP that the gesture detector did not consume ends the gesture explicitly.
        if (!moved && event.action == MotionEvent.ACTION_UP) {
            manager.notifyGestureEnd()
        }
        return scaled || moved
    }
}
