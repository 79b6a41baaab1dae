package com.miui.keyguard.editor.edit.wallpaper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateInterpolator
import android.widget.OverScroller

import androidx.core.graphics.drawable.toBitmap

import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.segment.getDefaultCoroutineScope
import com.miui.keyguard.editor.utils.task.Task

import java.util.function.Consumer

import kotlin.math.abs
import kotlin.math.round

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps the wallpaper's pan and zoom in mScaleMatrix, driven by pinch, scroll and fling gestures
 * on targetView. After every change it clamps the image to the screen and passes the matrix to
 * gestureListener.onApply. It can also turn the current matrix back into a crop rectangle in
 * source-bitmap pixels (WallpaperPositionInfo), or rebuild the matrix from a saved one.
 */
open class GestureManager(
    private val context: Context,
    protected val targetView: View,
    val gestureListener: GestureListener,
    protected val srcDrawAble: Drawable,
    private val lastPositionInfo: WallpaperPositionInfo?
) {
    val screenSize get() = Point(screenWidth, screenHeight)
    /**
     * Horizontal scale of mScaleMatrix. On a GLTextureView the glass renderer's X stretch is
     * folded into this value, so the bitmap-space math below uses scaleY instead.
     */
    protected val scale get() = FloatArray(9).also { mScaleMatrix.getValues(it) }[Matrix.MSCALE_X]
    protected val scaleY: Float get() = FloatArray(9).also { mScaleMatrix.getValues(it) }[Matrix.MSCALE_Y]
    /**
     * Read from the live configuration on each access, so it always matches the current rotation
     * rather than the one at construction.
     */
    private val screenOrientation get() = context.resources.configuration.orientation
    /**
     * Written only by setCalculatePositionPrams; together with screenWidth it is the frame that
     * every clamp, centre and crop computation uses.
     */
    protected var screenHeight = 0
        private set
    protected var screenWidth = 0
        private set
    /**
     * Set to true by notifyGestureEnd once any pinch animation or fling animation has finished;
     * nothing here sets it back to false.
     */
    var isCut = false
        private set
    protected val animEndListener: AnimatorListenerAdapter
    /**
     * Last scroller position seen by a fling. translationAnimation subtracts it from the
     * scroller's new position to get the per-frame delta, then stores the new position.
     */
    private var mCurrentX = 0
    private var mCurrentY = 0
    private val touchSlop: Int
    /**
     * Upper zoom bound, set to mInitScale * MAXSCALE when the drawable is first fitted.
     */
    protected var mMaxScale = 0f
        private set
    /**
     * Centre-crop scale that makes the drawable cover the screen; pinch gestures that end below it
     * animate back to it.
     */
    protected var mInitScale = 0f
        private set
    /**
     * |screenWidth - screenHeight|. getExpandedPositionRect uses it to widen a crop on non-phone
     * devices.
     */
    private var screenEdgeDiffLen = 0

    /**
     * Volatile because getCurCropWallpaper can write it on a Dispatchers.Default thread (through
     * notifyGestureEnd), while positionInfoHasChanged may read it on another thread.
     */
    @Volatile
    private var positionInfoChanged = false
    /**
     * Position that getCurCropWallpaper last produced or used. A new position that differs from it
     * raises positionInfoChanged.
     */
    private var lastUsePositionInfo: WallpaperPositionInfo? = null
    /**
     * When not null, getCropMatrix removes this horizontal scale instead of the renderer's
     * nowInitScaleX. notifyGestureEnd clears it.
     */
    protected var renderScaleWhenZoom: Float? = null
        private set
    private var fromWhere = "Unknown"
    /**
     * Centre-crop matrix without any glass-renderer stretch, kept as the base state from the first
     * fit.
     */
    protected val mInitMatrix = Matrix()
    protected val mScaleMatrix = Matrix()
    var isAnimating = false
    protected var isScaling = false
    protected var scaleFocusX = 0f
    protected var scaleFocusY = 0f
    protected var firstLoad = true
        private set
    protected var scaleXYRatio = 1.0f
        private set
    /**
     * Multiplier from mInitScale to mMaxScale: with an init scale of 0.5 the image can be zoomed
     * up to 4.
     */
    protected val MAXSCALE = 8
    /**
     * Pinch bounce-back animator. scaleAnimation does not start a new one while this one is
     * running.
     */
    private var mAnimator: ValueAnimator? = null
    val mScaleGestureDetector: ScaleGestureDetector
    private val defaultGestureDetector: GestureDetector
    /** The detector fed with the touch events; subclasses may move the image their own way. */
    open val gestureDetector: GestureDetector
        get() = defaultGestureDetector
    /**
     * Nullable switch: both null and false turn off pinch, scroll and fling handling (see
     * canScale).
     */
    private var scaleable: Boolean? = true
    /**
     * Used only to animate fling positions, which translationAnimation reads frame by frame.
     */
    private val scroller: OverScroller = OverScroller(context)


    /**
     * A null argument keeps the current label, which only appears in log messages.
     */
    fun setFromWhere(from: String?) {
        this.fromWhere = from ?: this.fromWhere
    }

    fun setScaleable(scaleable: Boolean?) {
        this.scaleable = scaleable
    }

    /**
     * Zero or negative sizes fall back to the current display size. The edge difference is
     * recomputed so it matches the new frame.
     */
    private fun setCalculatePositionPrams(context: Context, sw: Int = 0, sh: Int = 0) {
        screenWidth = if (sw > 0) sw else DeviceUtil.currentDisplaySize(context).width()
        screenHeight = if (sh > 0) sh else DeviceUtil.currentDisplaySize(context).height()
        screenEdgeDiffLen = abs(screenWidth - screenHeight)
        Log.d(TAG, "setCalculatePositionPrams: sw=$sw, sh=$sh, screenWidth=$screenWidth, screenHeight=$screenHeight, screenEdgeDiffLen=$screenEdgeDiffLen")
    }

    /**
     * Runs its body only once per firstLoad cycle, and onConfigurationChanged re-arms it. It
     * computes the zoom limits and the centre-crop matrix, then sets mScaleMatrix: either rebuilt
     * from the saved position, or the centre crop stretched by the glass renderer. It publishes
     * the result through onApply and starts building the first-bind bitmap.
     */
    open fun targetViewFitSrcDrawable(bindFrom: String?) {
        // Cleared at once, so a repeated call during the fit does nothing.
        if (firstLoad) {
            firstLoad = false
            val sw = screenWidth
            val sh = screenHeight
            val dw = srcDrawAble.intrinsicWidth
            val dh = srcDrawAble.intrinsicHeight
            mInitScale = getCenterScaleRatio(dw, dh)
            mMaxScale = mInitScale * MAXSCALE
            val centerCropMatrix = getCenterCropMatrix()
            Log.d(TAG, "$fromWhere centerCropMatrix=$centerCropMatrix width=$sw height=$sh dw=$dw dh=$dh, lastPositionInfo=$lastPositionInfo")

            lastUsePositionInfo = lastPositionInfo
            // Super-wallpaper binds always start from the centre crop and ignore any saved matrix.
            val matrixArr = if (bindFrom == SUPER_WALLPAPER) null
            else lastUsePositionInfo?.matrixArr
            if (matrixArr != null) {
                val mx = Matrix()
                val mScaleXY = matrixArr[0]
                // Saved crop size in bitmap pixels; lastPositionInfo cannot be null here because
                // matrixArr came from it.
                val mOffsetX = lastPositionInfo!!.right - lastPositionInfo.left
                val mOffsetY = lastPositionInfo.bottom - lastPositionInfo.top
                var glassRenderOffsetScale = 1f
                if (targetView is GLTextureView) {
                    glassRenderOffsetScale =
                        targetView.glassRender.nowInitScaleX
                }

                mx.postScale(mScaleXY, mScaleXY)
                // Turns the crop width back into the on-screen width it had. A phone crop 540 px
                // wide, saved at scale 2 with offset[2] = 0.8, gives 540 * 2 + 0.8 = 1080.8, which
                // is the unrounded 540.4 * 2.
                val lastViewWidth = mOffsetX * mScaleXY + (lastPositionInfo.offset?.getOrNull(2) ?: 0f)
                val lastViewHeight = mOffsetY * mScaleXY + (lastPositionInfo.offset?.getOrNull(3) ?: 0f)
                // Extra factor that makes that old view size cover the current screen. It equals 1
                // when the screen size has not changed.
                val scaleRatio =
                    getCenterScaleRatio(
                        round(lastViewWidth).toInt(),
                        round(lastViewHeight).toInt()
                    )
                mx.postScale(scaleRatio, scaleRatio)
                // Moves the crop's top-left corner to the origin, in the fully scaled space.
                mx.postTranslate(
                    -(lastPositionInfo.left * mScaleXY * scaleRatio),
                    -(lastPositionInfo.top * mScaleXY * scaleRatio)
                )
                // Then centres the rebuilt view on the current screen, so a crop saved on a screen
                // of another size stays centred.
                mx.postTranslate(
                    sw * 1f / 2 - lastViewWidth * scaleRatio / 2,
                    sh * 1f / 2 - lastViewHeight * scaleRatio / 2
                )
                // Applies the glass renderer's horizontal stretch again around the screen centre.
                // getCropMatrix removes this stretch when crops are read back.
                mx.postScale(glassRenderOffsetScale, 1f, screenWidth / 2f, screenHeight / 2f)
                mScaleMatrix.set(mx)
                Log.d(
                    TAG,
                    "$fromWhere reset mScaleMatrix=$mScaleMatrix lastViewWidth=$lastViewWidth, lastViewHeight=$lastViewHeight"
                )
            } else {
                val tempMatrix = Matrix()
                tempMatrix.set(centerCropMatrix)
                // A GL view shows the image through the glass renderer's X stretch. The matrix
                // carries that stretch so what is shown matches what the gesture code measures.
                if (targetView is GLTextureView) {
                    tempMatrix.postScale(
                        targetView.glassRender?.nowInitScaleX ?: 1f,
                        1f,
                        screenWidth * 1f / 2,
                        screenHeight * 1f / 2
                    )
                    Log.d(
                        TAG,
                        "$fromWhere GLTextureView init scaleX=${targetView.glassRender?.nowInitScaleX}"
                    )
                }
                mScaleMatrix.set(tempMatrix)
                Log.d(TAG, "$fromWhere new mScaleMatrix=$mScaleMatrix ")
            }
            // Base matrix is always the unstretched centre crop, whichever branch set
            // mScaleMatrix.
            mInitMatrix.set(centerCropMatrix)
            gestureListener.onApply(mScaleMatrix, true, centerCropMatrix)


            // Builds the first-bind bitmap only for an IWallpaperLayer that is in a template: a
            // video view passes the whole drawable, other views pass the crop from the saved
            // position. In every other case the callback receives null.
            Task.create {
                var srcBitmap: Bitmap? = null
                val layer = targetView as? IWallpaperLayer
                if (layer?.inTemplate == true) {
                    if (targetView is VideoTextureView) {
                        srcBitmap = srcDrawAble.toBitmap()
                    } else {
                        srcBitmap = getCurCropWallpaper(lastPositionInfo)
                    }
                }
                srcBitmap
            }.post(Consumer<Bitmap?> {
                (targetView as IWallpaperLayer).getWallpaperCallback()?.onFirstBindWallpaper(
                    it
                )
            })


            firstLoad = false
        }

    }

    /**
     * Translates the drawable's centre onto the screen centre, then scales it by mInitScale around
     * that point. A 2000x3000 drawable on a 1080x2400 screen gets scale 0.8 and ends up 1600x2400,
     * centred.
     */
    private fun getCenterCropMatrix(): Matrix {
        val sw = screenWidth
        val sh = screenHeight
        val dw = srcDrawAble.intrinsicWidth
        val dh = srcDrawAble.intrinsicHeight
        val centerX = sw * 1f / 2
        val centerY = sh * 1f / 2
        val matrix = Matrix()
        matrix.postTranslate(centerX - dw / 2f, centerY - dh / 2f)
        matrix.postScale(mInitScale, mInitScale, centerX, centerY)
        return matrix
    }

    /**
     * Estimates the final scale from the current scale and the last scale factor. Below mInitScale
     * it springs back to the minimum, above mMaxScale to the maximum, in both cases around the
     * screen centre.
     */
    open fun scaleEnd(detector: ScaleGestureDetector) {
        val scale = scale * detector.scaleFactor
        if (scale < mInitScale) {
            scaleAnimation(mInitScale,screenWidth/2f,screenHeight/2f)
        } else if (scale > mMaxScale) {
            scaleAnimation(mMaxScale,screenWidth/2f,screenHeight/2f)
        }
    }

    /**
     * Animates the value from the current X scale to targetScale. Each frame applies animatedValue
     * / currentScale: at scale 2 with an animated value of 1.5 the factor is 0.75, so the matrix
     * lands exactly on the animated value. Every step is clamped, and the animation end fires
     * notifyGestureEnd.
     */
    private fun scaleAnimation(targetScale: Float, pivotX: Float, pivotY: Float) {
        if (mAnimator != null && mAnimator!!.isRunning) return
        mAnimator = ObjectAnimator.ofFloat(scale, targetScale)
        mAnimator!!.duration = 300
        mAnimator!!.interpolator = AccelerateInterpolator()
        mAnimator!!.addUpdateListener {
            val factor = (it.animatedValue as Float) / scale
            mScaleMatrix.postScale(factor, factor, pivotX, pivotY)
            removeBorderAndTranslationCenter()
        }
        mAnimator!!.addListener(animEndListener)
        mAnimator!!.start()
    }

    /**
     * Clears the matrix and reads the display size again (sw = sh = 0 falls back to DeviceUtil).
     * Re-arming firstLoad makes the next targetViewFitSrcDrawable fit the image again for the new
     * screen.
     */
    fun onConfigurationChanged() {
        mScaleMatrix.reset()
        setCalculatePositionPrams(targetView.context)
        firstLoad = true
    }


    companion object {
        const val TAG = "GestureManager"
        const val SUPER_WALLPAPER = "super_wallpaper"
    }

    /**
     * Initialisers and init blocks run in declaration order. Everything declared above, including
     * scroller, is ready here; translationAnimation is built after this block.
     */
    init {
        var nowWidth = 0f
        var nowHeight = 0f

        // Only a screenshot context takes its size from the large or small display. Any other
        // context leaves both values at 0, so setCalculatePositionPrams uses the current display
        // size.
        if (context is DeviceScreenshotHelper.ScreenshotContext) {
            if (DeviceUtil.isFold() && DeviceUtil.isLargeDisplay(context)) {
                val displayInfo = DeviceUtil.getScreenSizeFromDisplays(
                    context,
                    DeviceUtil.ScreenType.LARGE
                )
                nowWidth = displayInfo.width.toFloat()
                nowHeight = displayInfo.height.toFloat()
            } else {
                val displayInfo = DeviceUtil.getScreenSizeFromDisplays(
                    context,
                    DeviceUtil.ScreenType.SMALL
                )
                nowWidth = displayInfo.width.toFloat()
                nowHeight = displayInfo.height.toFloat()
            }
        }
        // In landscape the width and height are swapped. For zero sizes the swap has no effect.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            val tmpWidth = nowWidth
            nowWidth = nowHeight
            nowHeight = tmpWidth
        }
        setCalculatePositionPrams(context, nowWidth.toInt(), nowHeight.toInt())


        // Shared by the pinch bounce-back animator and translationAnimation. Each end publishes a
        // fresh crop through notifyGestureEnd.
        animEndListener = object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?, isReverse: Boolean) {
                super.onAnimationStart(animation!!, isReverse)
                isAnimating = true
            }

            override fun onAnimationEnd(animation: Animator?, isReverse: Boolean) {
                super.onAnimationEnd(animation, isReverse)
                notifyGestureEnd()
                isAnimating = false
            }
        }

        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        // Pinch handler: it scales mScaleMatrix in place and clamps it, and does nothing while
        // canScale() is false.
        mScaleGestureDetector = ScaleGestureDetector(context,object :ScaleGestureDetector.SimpleOnScaleGestureListener(){
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                if (!canScale()) return false
                // Captures the focus once per pinch and keeps it fixed until onScaleEnd, so the
                // pivot does not drift as the fingers move.
                if (!isScaling) {
                    isScaling = true
                    scaleFocusX = detector.focusX
                    scaleFocusY = detector.focusY
                }
                val scaleFactor = detector.scaleFactor
                // Scale factors multiply on each event: 1.1 and then 1.1 give 1.21 around the same
                // focus.
                mScaleMatrix.postScale(scaleFactor, scaleFactor,scaleFocusX,scaleFocusY)
                removeBorderAndTranslationCenter()
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                scaleEnd(detector)
                // Cleared after scaleEnd so the next pinch captures a new focus and a fling is
                // allowed again.
                isScaling = false
            }

            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
               return super.onScaleBegin(detector)
            }
        })
        // Scroll handler: GestureDetector reports distances as old minus new position, so the
        // signs are flipped to make the image follow the finger.
        defaultGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                if (!canScale()) return false
                onTranslationImage(-distanceX, -distanceY)
                return true
            }

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Flings are ignored while a pinch is in progress.
                if (!canScale() || isScaling) return false
                mCurrentX = e2.x.toInt()
                mCurrentY = e2.y.toInt()
                val mDisplayRect = getMatrixRectF()
                val currX: Int = mCurrentX
                val currY: Int = mCurrentY
                val vX: Int = velocityX.toInt()
                val vY: Int = velocityY.toInt()
                val mMaxX: Int = mDisplayRect.width().toInt()
                val mMaxY: Int = mDisplayRect.height().toInt()
                // Starts the scroller at the finger's position, with velocity, and with bounds
                // from 0 to the mapped image size.
                if (currX != mMaxX || currY != mMaxY) {
                    scroller.fling(currX, currY, vX, vY, 0, mMaxX, 0, mMaxY, mMaxX, mMaxY)
                }

                // Any earlier fling animation is ended before a new one starts, so only one
                // animation drives the scroller at a time.
                if (translationAnimation.isStarted) {
                    translationAnimation.end()
                }

                translationAnimation.start()
                return false
            }
        })
    }

    /**
     * Built after the init block, so animEndListener is already assigned here. onFling only uses
     * this animator after construction has finished.
     */
    private val translationAnimation: ValueAnimator = ObjectAnimator.ofFloat(
        0f,
        1f
    ).apply {
        duration = 500
        addUpdateListener {
            // Each frame takes the scroller's movement since the last frame and applies it through
            // onTranslationImage, which clamps it. The step is applied only when both axes moved.
            if (scroller.computeScrollOffset()) {
                val newX = scroller.currX - mCurrentX
                mCurrentX = scroller.currX
                val newY = scroller.currY - mCurrentY
                mCurrentY = scroller.currY
                if (newX != 0 && newY != 0) {
                    onTranslationImage(newX.toFloat(), newY.toFloat())
                }
            }
        }
        addListener(animEndListener)
    }

    /**
     * Builds the crop on Dispatchers.Default and passes it to onGestureWallpaperEnd. isCut and the
     * reset of the render-scale override happen at once, without waiting for the crop.
     */
    fun notifyGestureEnd() {
        getDefaultCoroutineScope().launch {
            val curCropWallpaper = withContext(Dispatchers.Default) { getCurCropWallpaper() }
            val callback = (targetView as IWallpaperLayer).getWallpaperCallback()
            callback?.let{
                it.onGestureWallpaperEnd(curCropWallpaper)
            }
        }
        isCut = true
        recordRenderScaleWhenZoom(null)
    }

    fun notifyCheckNeedRemoveBackground() {
        (targetView as IWallpaperLayer).getWallpaperCallback()?.checkNeedRemoveBackground()
    }

    fun recordRenderScaleWhenZoom(scale: Float?) {
        Log.d(TAG, "recordRenderScaleWhenZoom: scale=$scale")
        renderScaleWhenZoom = scale
    }

    fun positionInfoHasChanged(): Boolean {
        return positionInfoChanged
    }

    fun resetPositionInfoChanged() {
        positionInfoChanged = false
    }

    /**
     * Returns null when a BitmapDrawable has no bitmap, when no position can be worked out, or
     * when cropping throws. With a saved info on a fold or pad in another orientation, that saved
     * position is reused. In every other case the position comes from the current matrix.
     */
    fun getCurCropWallpaper(info: WallpaperPositionInfo? = null): Bitmap? {
        val srcBitmap =
            if (srcDrawAble is BitmapDrawable && srcDrawAble.bitmap == null) return null
            else srcDrawAble.toBitmap()
        val positionInfo = if (info != null) {
            if ((DeviceUtil.isFold() || DeviceUtil.isPad()) && info.orientation != null) {//平板或折叠屏才需要考虑方向问题
                val screenOrientation = screenOrientation
                val target = info.orientation
                if (screenOrientation == target) getPosition(srcBitmap)
                else {
                    Log.d(TAG, "$fromWhere getCurCropWallpaper: use lastPositionInfo = $info")
                    info
                }
            } else //手机取当前positionInfo
                getPosition(srcBitmap)
        } else getPosition(srcBitmap)

        // Null when getPosition rejects the bitmap or view, or when the crop would start left of
        // or above the image.
        positionInfo ?: return null

        // Raises the change flag only when an earlier position exists to compare against. The flag
        // stays up until resetPositionInfoChanged.
        lastUsePositionInfo?.let {
            if (positionInfo != it) {
                positionInfoChanged = true
            }
        }
        lastUsePositionInfo = positionInfo

        val tmpScreenshotBitmap = try {
            BitmapUtil.cropBitmap(
                srcBitmap,
                positionInfo.left.toInt(),
                positionInfo.right.toInt(),
                positionInfo.top.toInt(),
                positionInfo.bottom.toInt()
            )
        } catch (e: Exception) {
            null
        }
        Log.d(
            TAG,
            "$fromWhere getCurCropWallpaper: cropped bitmap = ${tmpScreenshotBitmap?.width}, ${tmpScreenshotBitmap?.height}"
        )
        tmpScreenshotBitmap ?: return null
        return tmpScreenshotBitmap
    }

    fun getCurCropWallpaperAndRecycle(): Pair<Bitmap?, Boolean> {
        val curCropWallpaper = getCurCropWallpaper()
        // Reference comparison: the flag is true when the cropped bitmap is a different object
        // from the one toBitmap() returns for the drawable.
        val isLargerOverSrc = curCropWallpaper != srcDrawAble.toBitmap()
        return Pair(curCropWallpaper, isLargerOverSrc)
    }


    /**
     * Recomputes the last used position from the current matrix. If that returns null or throws,
     * it falls back to the position passed in at construction.
     */
    fun resetLastUsePositionInfo() {
        lastUsePositionInfo = try {
            getPosition((srcDrawAble as? BitmapDrawable)?.bitmap ?: srcDrawAble.toBitmap())
        } catch (e: Throwable) {
            null
        } ?: lastPositionInfo
    }

    /**
     * Bounds of the drawable after the given matrix, or after mScaleMatrix when none is given, in
     * screen pixels.
     */
    fun getMatrixRectF(matrix: Matrix? = null): RectF {
        val tmp = matrix ?: mScaleMatrix
        val rect = RectF(
            0f,
            0f,
            srcDrawAble.minimumWidth.toFloat(),
            srcDrawAble.minimumHeight.toFloat()
        )
        tmp.mapRect(rect)
        return rect
    }

    /**
     * Every branch gives the larger of the two screen-to-drawable ratios, which is the centre-crop
     * scale that covers both dimensions. Example: 2000x3000 on 1080x2400 gives max(0.54, 0.8) =
     * 0.8.
     */
    private fun getCenterScaleRatio(dw: Int, dh: Int): Float {
        val sw = screenWidth
        val sh = screenHeight
        return when {
            dw >= sw && dh >= sh -> Math.max(sw * 1f / dw, sh * 1f / dh)
            dw < sw && dh < sh -> Math.max(sw * 1f / dw, sh * 1f / dh)
            dw < sw && dh >= sh -> sw * 1f / dw
            dw >= sw && dh < sh -> sh * 1f / dh
            else -> Math.max(sw * 1f / dw, sh * 1f / dh)
        }
    }

    /**
     * Only an explicit true allows scaling.
     */
    protected fun canScale() = if (scaleable == null) false else scaleable as Boolean

    /**
     * Keeps the image covering the screen. When the image is wider than the screen, a gap at one
     * side is closed by moving that edge to the screen border. When it is narrower, it is centred.
     * The vertical axis works the same way. Without an argument it moves mScaleMatrix and reports
     * it; otherwise it only adjusts the given matrix.
     */
    open fun removeBorderAndTranslationCenter(matrix: Matrix? = null) {
        val rect = getMatrixRectF(matrix)
        val sw = screenWidth
        val sh = screenHeight
        val w = rect.width()
        val h = rect.height()
        val left = rect.left
        val right = rect.right
        val top = rect.top
        val bottom = rect.bottom

        val x: Float?
        x = when {
            // sw = 1080, w = 2000, left = 100 gives x = -100. With w = 800 and left = 100, x = 540
            // - (400 + 100) = 40, which centres the image.
            left > 0 -> if (w > sw) -left else sw * 1f / 2 - (w / 2 + left)
            // sw = 1080, w = 2000, right = 1000 gives x = 80, so the right edge meets the screen
            // border.
            right < sw -> if (w > sw) sw - right else sw * 1f / 2 - (w / 2 + left)
            else -> 0f
        }

        val y: Float?
        y = when {
            top > 0 -> if (h > sh) -top else sh * 1f / 2 - (top + h / 2)
            bottom < sh -> if (h > sh) sh - bottom else sh * 1f / 2 - (top + h / 2)
            else -> 0f
        }

        if (matrix == null) {
            mScaleMatrix.postTranslate(x, y)
            gestureListener.onApply(mScaleMatrix)
        } else matrix.postTranslate(x, y)
    }

    /**
     * An axis on which the image is not larger than the screen cannot pan, so its delta is set to
     * zero. A move with both deltas zero changes nothing and sends no onApply.
     */
    open fun onTranslationImage(x: Float, y: Float) {
        var nx = x
        var ny = y
        val rect = getMatrixRectF()
        if (rect.width() <= screenWidth) nx = 0f
        if (rect.height() <= screenHeight) ny = 0f
        if (nx == 0f && ny == 0f) return
        mScaleMatrix.postTranslate(nx, ny)
        removeBorderAndTranslationCenter()
    }


    /**
     * Turns the current matrix into a crop in source-bitmap pixels. The result holds the
     * rectangle, the raw matrix values, whether it was widened, the fractional offsets and the
     * screen orientation. The bitmap must match the drawable's intrinsic size and the view must be
     * laid out.
     */
    fun getPosition(originBitmap: Bitmap?): WallpaperPositionInfo? {
        if (!checkBitmapAndViewValid(originBitmap)) return null
        val bitmap = originBitmap!!
        val bitmapRectF = getTransformedRectF(bitmap)
        // The vertical scale carries no glass-renderer stretch, so it is the true screen-to-bitmap
        // ratio.
        val scale = scaleY
        val positionRectF = transformToOriginalRectF(bitmapRectF)

        val left = positionRectF.left
        val top = positionRectF.top
        val w = positionRectF.width()
        val h = positionRectF.height()

        // Every device that is not a phone gets the widened crop from getExpandedPositionRect.
        val isPort = !DeviceUtil.isPhone()
        val resultRectF = getCropRectF(bitmap, isPort, positionRectF) ?: RectF()
        // Keeps the fractional parts lost when the crop is saved as whole pixels.
        // targetViewFitSrcDrawable adds them back when it restores the matrix.
        val offset = calculateOffset(left, top, w, h, scale)


        val mScaleMatrixArr = FloatArray(9).also { mScaleMatrix.getValues(it) }
        // The position is rejected when the crop would start left of or above the bitmap.
        return if (left.toInt() >= 0 && top.toInt() >= 0) {
            WallpaperPositionInfo(
                resultRectF.left,
                resultRectF.top,
                resultRectF.right,
                resultRectF.bottom,
                mScaleMatrixArr,
                isPort,
                offset,
                screenOrientation
            )
        } else {
            Log.d(
                TAG,
                "$fromWhere getPosition: left or top is negative," +
                        " retRect=${resultRectF}, " +
                        "cropMatrix=${getCropMatrix()}, " +
                        "scaleY=$scaleY, " +
                        "targetView.glassRender.nowInitScaleX=${(targetView as? GLTextureView)?.glassRender?.nowInitScaleX}"
            )
            null
        }
    }

    /**
     * Uses the given bitmap-space rectangle, or derives it from the current matrix. Non-phone
     * devices get the widened rectangle; phones get the screen window with its size cut to whole
     * pixels.
     */
    fun getCropRectF(originBitmap: Bitmap, isPort: Boolean, originRectF: RectF? = null): RectF? {
        if (!checkBitmapAndViewValid(originBitmap)) return null
        val positionRectF = originRectF ?: transformToOriginalRectF(
            getTransformedRectF(originBitmap)
        )
        val scale = scaleY
        val left = positionRectF.left
        val top = positionRectF.top
        val renderW = positionRectF.width().toInt()
        val renderH = positionRectF.height().toInt()
        val resultRectF = if (isPort) {
            getExpandedPositionRect(
                originBitmap,
                scale,
                scale,
                left,
                top
            )
        } else RectF(
            left,
            top,
            left + renderW,
            top + renderH
        )
        return resultRectF
    }

    /**
     * The bitmap's size must match the drawable's intrinsic size, so that the matrix, which was
     * built for the drawable, maps the bitmap correctly.
     */
    private fun checkBitmapAndViewValid(bitmap: Bitmap?): Boolean {
        if (bitmap == null || bitmap.width != srcDrawAble.intrinsicWidth || bitmap.height != srcDrawAble.intrinsicHeight) {
            Log.e(
                TAG,
                "getPosition error originBitmap=${bitmap == null} w=${bitmap?.width} h=${bitmap?.height} sdw=${srcDrawAble.intrinsicWidth} sdh=${srcDrawAble.intrinsicHeight}"
            )
            return false
        }

        if (targetView.width == 0 || targetView.height == 0) {
            Log.e("GestureManager", "getPosition error w=${targetView.width} h=${targetView.height}")
            return false
        }

        return true
    }

    /**
     * Bitmap bounds in screen space once the glass renderer's X stretch has been removed.
     */
    private fun getTransformedRectF(bitmap: Bitmap): RectF {
        val bitmapRectF = RectF(
            0f,
            0f,
            bitmap.width.toFloat(),
            bitmap.height.toFloat()
        )
        val tmpMatrix = Matrix()
        tmpMatrix.set(getCropMatrix())
        tmpMatrix.mapRect(bitmapRectF)
        return bitmapRectF
    }

    /**
     * Maps the screen window back into bitmap pixels. With the mapped left at -300 and scale 2,
     * the crop starts at 150 and spans 1080 / 2 = 540 px.
     */
    private fun transformToOriginalRectF(rectF: RectF): RectF {
        val scale = scaleY
        val left = -rectF.left / scale
        val top = -rectF.top / scale
        val width = screenWidth / scale
        val height = screenHeight / scale
        return RectF(left, top, left + width, top + height)
    }

    /**
     * Fractional parts of the rectangle's position and size, multiplied by [ratio].
     */
    private fun calculateOffset(
        rectX: Float, rectY: Float,
        rectWidth: Float, rectHeight: Float,
        ratio: Float
    ): Array<Float> {
        // rectWidth 540.4 at ratio 2 gives (540.4 - 540) * 2 = 0.8.
        val offsetArrays =
            arrayOf(
                (rectX - rectX.toInt()) * ratio,
                (rectY - rectY.toInt()) * ratio,
                (rectWidth - rectWidth.toInt()) * ratio,
                (rectHeight - rectHeight.toInt()) * ratio
            )


        Log.w(
            TAG,
            "$fromWhere calculateOffset: rectangle($rectX, $rectY, $rectWidth, $rectHeight), offsetArrays=${
                offsetArrays.contentToString()
            }"
        )
        return offsetArrays
    }


    /**
     * Widens the window along the screen's shorter side by half of |sw - sh| in bitmap pixels, the
     * same amount on both sides and limited by the smaller space available. With sw 1600, sh 2560
     * and scale 2: half = 960 / 2 / 2 = 240. A left space of 100 and a right space of 500 give 100
     * per side.
     */
    private fun getExpandedPositionRect(
        bitmap: Bitmap,
        sx: Float,
        sy: Float,
        x: Float,
        y: Float
    ): RectF {
        val imgWidth = bitmap.width
        val imgHeight = bitmap.height
        val w = (screenWidth / sx)
        val h = (screenHeight / sy)
        var diffLength: Float
        val windowRect = RectF(x, y, x.toInt() + w, y.toInt() + h)
        val halfWidthHeightDiff = screenEdgeDiffLen * 1f / sx / 2
        var leftPadding = -1f
        var topPadding = -1f
        var rightPadding = -1f
        var bottomPadding = -1f
        val retRect = RectF()
        if (screenWidth <= screenHeight) {
            leftPadding = windowRect.left
            rightPadding = imgWidth - leftPadding - w
            // Widen horizontally by half the edge difference, limited by the space left on each side
            diffLength = if (halfWidthHeightDiff <= leftPadding && halfWidthHeightDiff <= rightPadding) {
                halfWidthHeightDiff
            } else if (halfWidthHeightDiff <= leftPadding && halfWidthHeightDiff > rightPadding) {
                rightPadding
            } else if (halfWidthHeightDiff > leftPadding && halfWidthHeightDiff <= rightPadding) {
                leftPadding
            } else {
                Math.min(leftPadding, rightPadding)
            }
            retRect.set(
                (windowRect.left - diffLength.toInt()).toInt().toFloat(),
                windowRect.top.toInt().toFloat(),
                (windowRect.right + diffLength.toInt()).toInt().toFloat(),
                windowRect.bottom.toInt().toFloat()
            )
        } else {
            // Landscape case: the same clamping, applied vertically.
            topPadding = windowRect.top
            bottomPadding = imgHeight - topPadding - h
            diffLength = if (halfWidthHeightDiff <= topPadding && halfWidthHeightDiff <= bottomPadding) {
                halfWidthHeightDiff
            } else if (halfWidthHeightDiff <= topPadding && halfWidthHeightDiff > bottomPadding) {
                bottomPadding
            } else if (halfWidthHeightDiff > topPadding && halfWidthHeightDiff <= bottomPadding) {
                topPadding
            } else {
                Math.min(bottomPadding, topPadding)
            }
            retRect.set(
                windowRect.left.toInt().toFloat(),
                (windowRect.top - diffLength.toInt()).toInt().toFloat(),
                windowRect.right.toInt().toFloat(),
                (windowRect.bottom + diffLength.toInt()).toInt().toFloat()
            )
        }

        Log.d(
            TAG,
            "$fromWhere, getExpandedPositionRect: " +
                    "diff=$diffLength, " +
                    "halfWidthHeightDiff=$halfWidthHeightDiff, " +
                    "rightPadding=$rightPadding, " +
                    "bottomPadding=$bottomPadding, " +
                    "retRect=$retRect"
        )
        return retRect
    }

    /**
     * Returns a copy, so callers cannot change the live matrix.
     */
    fun getMatrix() = Matrix().apply {
        set(mScaleMatrix)
    }

    /**
     * Replaces the matrix without clamping and without calling onApply.
     */
    fun setMatrix(matrix: Matrix) {
        mScaleMatrix.set(matrix)
    }

    fun switchGlassFitMatrix(scaleXNumerator: Float, scaleXDenominator: Float) {
        // Multiplies the horizontal scale by numerator / denominator, with the pivot at
        // (screenWidth/2, screenWidth/2).
        mScaleMatrix.postScale(scaleXNumerator / scaleXDenominator, 1f, screenWidth * 1f / 2, screenWidth * 1f / 2)
    }

    /**
     * Like transformToOriginalRectF, but it uses the separate X and Y scales and does not check
     * the bitmap's size against the drawable.
     */
    fun getPositionRect(originBitmap: Bitmap?): RectF? {
        if (originBitmap == null) {
            Log.e("GestureManager", "getPosition error bitmap=${originBitmap == null}")
            return null
        }

        if (targetView.width == 0 || targetView.height == 0) {
            Log.e("GestureManager", "getPosition error w=${targetView.width} h=${targetView.height}")
            return null
        }

        val bitmap = originBitmap
        val bitmapRectF = RectF(
            0f,
            0f,
            bitmap.width.toFloat(),
            bitmap.height.toFloat()
        )

        val tmpMatrix = Matrix()
        tmpMatrix.set(getCropMatrix())

        tmpMatrix.mapRect(bitmapRectF)
        val sx = scale
        val sy = scaleY
        val left = -bitmapRectF.left / sx
        val top = -bitmapRectF.top / sy
        val w = (screenWidth / sx)
        val h = (screenHeight / sy)
        return RectF(left, top, left + w.toInt(), top + h.toInt())
    }

    /**
     * Copy of mScaleMatrix with the glass renderer's horizontal stretch divided out around the
     * screen centre. If that step throws, the unadjusted copy is returned.
     */
    private fun getCropMatrix(): Matrix {
        val tmpMatrix = Matrix()
        tmpMatrix.set(mScaleMatrix)
        try {
            if (targetView is GLTextureView && targetView.glassRender != null) {
                val scaleX = renderScaleWhenZoom ?: targetView.glassRender.nowInitScaleX
                // Undo the glass renderer's horizontal scale around the screen center
                tmpMatrix.postScale(
                    1 / scaleX,
                    1f,
                    screenWidth * 1f / 2,
                    screenHeight * 1f / 2
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "getCropMatrix error: $e")
        }
        return tmpMatrix
    }

    /**
     * Has an effect only for a GLTextureView that has a glass renderer; otherwise the ratio keeps
     * its value.
     */
    fun setScaleXYRatio(screenWidth: Int) {
        if (targetView is GLTextureView && targetView.glassRender != null) {
            scaleXYRatio = targetView.glassRender.getCurrentInitScaleX(screenWidth)
        }
    }


}
