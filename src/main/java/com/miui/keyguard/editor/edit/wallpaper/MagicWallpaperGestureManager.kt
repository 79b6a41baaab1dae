/*
 * Turns drag and pinch gestures on a wallpaper drawable into changes to mScaleMatrix, and passes
 * each result to the gesture listener. Drags become translations that are dropped if they would
 * pull an image edge inward past the view edge. When a pinch ends, the matrix is animated back to
 * its initial form if the zoom is too small, or shrunk to the cap if it is too large. For a
 * GLTextureView, the limits include the horizontal stretch scaleXYRatio.
 */
package com.miui.keyguard.editor.edit.wallpaper

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo

class MagicWallpaperGestureManager(
    context: Context,
    targetView: View,
    gestureListener: GestureListener,
    srcDrawAble: Drawable,
    info: WallpaperPositionInfo?
) : GestureManager(context, targetView, gestureListener, srcDrawAble, info) {

    /**
     * Intrinsic drawable size, set only on first load; the matrix maps it to mDisplayBounds.
     */
    private val mOriginBitmapBounds = RectF()
    private val mDisplayBounds = RectF()
    private var mImageAnimator: ValueAnimator? = null
    private var mTransValues: PropertyValuesHolder? = null

    private val magicGestureDetector: GestureDetector =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(
                e1: MotionEvent,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                // Returning false leaves the scroll unconsumed; distances are negated because
                // GestureDetector reports the previous position minus the current one.
                if (!canScale()) return false
                onTranslationImage(-distanceX, -distanceY)
                return true
            }
        })

    override val gestureDetector: GestureDetector
        get() = magicGestureDetector

    override fun targetViewFitSrcDrawable(msg: String?) {
        if (firstLoad) {
            mOriginBitmapBounds.set(
                0F,
                0F,
                srcDrawAble.intrinsicWidth.toFloat(),
                srcDrawAble.intrinsicHeight.toFloat()
            )
        }
        super.targetViewFitSrcDrawable(msg)
    }

    /**
     * Skips the base border correction: it only refreshes mDisplayBounds and applies the current
     * matrix, both here and on each animation frame.
     */
    override fun removeBorderAndTranslationCenter(matrix: Matrix?) {
        mScaleMatrix.mapRect(mDisplayBounds, mOriginBitmapBounds)
        gestureListener.onApply(mScaleMatrix)
    }

    override fun scaleEnd(detector: ScaleGestureDetector) {
        // Calls the base version directly, bypassing this class's override.
        super.removeBorderAndTranslationCenter(null)

        val endScale = scale * detector.scaleFactor
        var maxAppliedScale = mMaxScale
        // Outside a GLTextureView this equals endScale, so only the upper cap can trigger an
        // animation.
        var minScale = endScale

        if (targetView is GLTextureView) {
            // E.g. mInitScale 1 and scaleXYRatio 1.5 give a minimum of 1.5 and a cap of MAXSCALE ×
            // 1.5.
            minScale = mInitScale * scaleXYRatio
            maxAppliedScale = MAXSCALE * minScale
        }

        if (endScale < minScale) {
            if (targetView is GLTextureView) {
                val matrix1 = Matrix()
                matrix1.set(mInitMatrix)
                matrix1.postScale(
                    scaleXYRatio,
                    1f, screenWidth * 1f / 2, screenHeight * 1f / 2
                )
                setupImageAnimator(mScaleMatrix, matrix1).start()
            } else {
                setupImageAnimator(mScaleMatrix, mInitMatrix).start()
            }
        } else if (endScale > maxAppliedScale) {
            // E.g. cap 4 and endScale 5 give mm 0.8, shrinking about the pinch focus to reach
            // exactly 4.
            val mm = maxAppliedScale / endScale
            mMaxMatrix.set(mScaleMatrix)
            mMaxMatrix.postScale(mm, mm, scaleFocusX, scaleFocusY)
            super.removeBorderAndTranslationCenter(mMaxMatrix)
            setupImageAnimator(mScaleMatrix, mMaxMatrix).start()
        }
    }

    private val mMaxMatrix = Matrix()
    /**
     * One animator is built lazily and reused; later calls only replace its from and to matrices.
     */
    private fun setupImageAnimator(from: Matrix?, to: Matrix?): ValueAnimator {
        if (mImageAnimator == null) {
            mTransValues =
                PropertyValuesHolder.ofObject("matrix", TranslateEvaluator(), from, to)
            mImageAnimator = ValueAnimator()
            mImageAnimator?.apply {
                setObjectValues(mTransValues)
                addUpdateListener {
                    val m = mImageAnimator!!.animatedValue as Matrix
                    mScaleMatrix.set(m)
                    removeBorderAndTranslationCenter()
                    gestureListener.onApply(mScaleMatrix)
                }
                addListener(animEndListener)
                duration = 300
                setValues(mTransValues)
            }
        }
        mTransValues!!.setObjectValues(from, to)
        return mImageAnimator!!
    }

    override fun onTranslationImage(dx: Float, dy: Float) {
        // Stays 0 unless the horizontal move is allowed.
        var tWidth = 0F
        var horizon = dx

        val matrix = Matrix()
        matrix.set(mScaleMatrix)
        if (targetView is GLTextureView) {
            // Undo the horizontal stretch before measuring the displayed bounds
            val scaleR = 1 / (scale / scaleY)
            matrix.postScale(scaleR, 1f, screenWidth * 1f / 2, screenHeight * 1f / 2)
        }
        matrix.mapRect(mDisplayBounds, mOriginBitmapBounds)

        // A move is dropped whole, not clamped: with left −10 and dx 15, left becomes 5 > 0, so no
        // horizontal shift happens.
        if (((mDisplayBounds.right + dx <= targetView.width && dx < 0) || (mDisplayBounds.left + dx > 0 && dx > 0)).not()) {
            tWidth = horizon
        }

        var vertical = dy
        // Same rule vertically, except the lower edge is compared with targetView.bottom rather
        // than the view height.
        if (((mDisplayBounds.top + dy > 0 && dy > 0)) || (mDisplayBounds.bottom + dy <= targetView.bottom && dy < 0)) {
            vertical = 0f
        }

        mScaleMatrix.postTranslate(tWidth, vertical)
        removeBorderAndTranslationCenter()
    }
}
