/*
 * Decides whether fewer than a set share of the pixels under a target rectangle are
 * non-transparent, in the image or depth-video frame shown by a HierarchyImageView, and returns
 * the answer through Supplier.get. Callers first give the rectangle with setUpAvoidRect, then
 * place it with confirmAvoidRectLocation or onImageLocationChange. They may also queue one video
 * frame with setDepthVideoCheckParam before calling get. Each get draws the source region under
 * the rectangle into rectBitmap, copies its pixels into a pooled IntBuffer and counts pixels with
 * alpha above 5. It compares that count with 20% of the rectangle area for images or 50% for
 * video, and afterwards returns the buffer to a shared pool of weak references keyed by capacity.
 */
package com.miui.keyguard.editor.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.util.SparseArray
import android.widget.ImageView
import com.miui.keyguard.editor.edit.wallpaper.HierarchyImageView
import java.lang.ref.WeakReference
import java.nio.IntBuffer
import java.util.function.Supplier

/**
 * The view is held weakly, so get does no work and returns null once the view has been collected.
 */
internal class CalculateWorker(private val hierarchyImageViewRef: WeakReference<HierarchyImageView>) :
    Supplier<Boolean?> {
    /**
     * One int per pixel of the drawn check region, in rows of checkRect.width(); taken from the
     * pool before each run, then recycled and nulled after a successful one.
     */
    private var bitmapPixelColors: IntBuffer? = null
    /**
     * A pending video frame; the next getBitmapAllPixelsColor call uses it once and then clears
     * it.
     */
    private var depthVideoParam: DepthVideoParam? = null
    private var imageCanUnAlphaPixelCount = 0
    /**
     * Set when a video frame is drawn and kept until reset, so later checks of the view's own
     * drawable still use the video threshold.
     */
    private var isDepthVideo = false
    /**
     * Render target sized to checkRect; it is recreated together with rectCanvas only when that
     * size changes.
     */
    private var rectBitmap: Bitmap? = null
    private val depthVideoPaint = Paint().apply {
        colorFilter = ColorMatrixColorFilter(ColorMatrix(DepthVideoParam.CONVERT_ALPHA_TO_ARGB_MATRIX_VALUE))
    }
    private var rectCanvas: Canvas? = null
    var isWorking = false
    private val imagePaint = Paint()
    private val outerSetRect = Rect()
    private val checkRect = Rect()
    /**
     * True only when the avoid rect has both positive width and positive height.
     */
    var shouldCheck = false
        private set
    private var videoCanUnAlphaPixelCount = 0

    /**
     * True while a frame is pending, or once one has been drawn since the last reset.
     */
    fun isDepthVideo(): Boolean {
        return isDepthVideo || depthVideoParam != null
    }

    /**
     * Fills bitmapPixelColors with the source pixels under checkRect. The source matrix maps
     * bitmap space to view space, so its inverse takes checkRect back into bitmap space. That
     * region, rounded outward, is scaled into rectBitmap at checkRect's size and then copied out.
     * Nothing is written when there is no bitmap, for example when the drawable is not a
     * BitmapDrawable.
     */
    private fun getBitmapAllPixelsColor() {
        val bitmap: Bitmap?
        val sourceMatrix: Matrix
        var paint: Paint
        if (depthVideoParam != null) {
            val videoFrame = depthVideoParam?.bitmap
            // For video frames, a CENTER_CROP matrix from the frame size to the shown size takes
            // the place of the view's image matrix.
            val bitmapMatrix = BitmapUtil.getBitmapMatrix(videoFrame!!.width, videoFrame.height, depthVideoParam!!.showWidth, depthVideoParam!!.showHeight, ImageView.ScaleType.CENTER_CROP)
            sourceMatrix = Matrix()
            sourceMatrix.set(bitmapMatrix)
            paint = depthVideoPaint
            // The frame is used once: the next call falls back to the view's drawable unless a new
            // param is set.
            depthVideoParam = null
            bitmap = videoFrame
            isDepthVideo = true
        } else {
            val hierarchyImageView = hierarchyImageViewRef.get()
            val bitmapDrawable = hierarchyImageView?.getDrawable() as? BitmapDrawable
            bitmap = bitmapDrawable?.bitmap
            val imageMatrix = hierarchyImageView?.imageMatrix
            if (imageMatrix != null) {
                sourceMatrix = imageMatrix
            } else {
                sourceMatrix = Matrix()
            }
            paint = imagePaint
        }
        Log.d(TAG, "getBitmapAllPixelsColor: hierarchyView=${hierarchyImageViewRef.get() != null} hierarchyBitmap w=${bitmap?.width} h=${bitmap?.height} hierarchyMatrix=$sourceMatrix checkRect=$checkRect")
        if (bitmap != null) {
            val oldRectBitmap = rectBitmap
            // The bitmap and canvas are recreated only on a size change, so repeated checks at one
            // size reuse them.
            if (oldRectBitmap == null || checkRect.width() != oldRectBitmap.width || checkRect.height() != oldRectBitmap.height) {
                rectBitmap = BitmapCreator.createBitmap(checkRect.width(), checkRect.height(), Bitmap.Config.ARGB_8888, WideColorGamutManager.isWideColorBitmap(depthVideoParam?.bitmap))
                rectCanvas = Canvas(rectBitmap!!)
            }
            // The buffer is replaced only when checkRect's area exceeds its limit. The pool
            // returns only an exact size match or null, and null leads to a fresh allocation.
            if (bitmapPixelColors != null) {
                if (checkRect.width() * checkRect.height() > bitmapPixelColors!!.limit()) {
                    val size = checkRect.width() * checkRect.height()
                    bitmapPixelColors = Companion.obtain(size)
                    if (bitmapPixelColors == null) {
                        bitmapPixelColors = IntBuffer.allocate(size)
                    }
                }
            } else {
                val size = checkRect.width() * checkRect.height()
                bitmapPixelColors = Companion.obtain(size)
                if (bitmapPixelColors == null) {
                    bitmapPixelColors = IntBuffer.allocate(size)
                }
            }
            val matrix = Matrix()
            // The inverse takes checkRect from view coordinates to bitmap coordinates; for
            // example, under a 2x scale a 100-wide check rect becomes a 50-wide bitmap region.
            sourceMatrix.invert(matrix)
            val rectF = RectF(checkRect)
            matrix.mapRect(rectF)
            // clear sets position to 0 and limit to capacity, so copyPixelsToBuffer writes from
            // index 0.
            bitmapPixelColors!!.clear()
            val width = rectBitmap?.width ?: 0
            val height = rectBitmap?.height ?: 0
            val rect = Rect(0, 0, width, height)
            // Wiping earlier content means any area the draw leaves untouched reads as alpha 0
            // instead of keeping stale pixels.
            rectCanvas?.drawColor(0, PorterDuff.Mode.CLEAR)
            rectCanvas?.drawBitmap(bitmap, Rect().also { rectF.roundOut(it) }, rect, paint)
            rectBitmap?.copyPixelsToBuffer(bitmapPixelColors!!)
            Log.d(TAG, "getBitmapAllPixelsColor:  bitmapInvertRect=$rectF bitmapInvertMatrix=$matrix dstRect=$rect")
        }
    }

    /**
     * Returns true when the non-transparent count is below the threshold and false otherwise; it
     * returns null when the view is gone or the work threw.
     */
    override fun get(): Boolean? {
        return checkBitmapInTargetRect()
    }

    fun reset() {
        depthVideoParam = null
        isDepthVideo = false
    }

    fun setDepthVideoCheckParam(param: DepthVideoParam) {
        val config = param.bitmap.config
        val w = param.bitmap.width
        val h = param.bitmap.height
        Log.d(TAG, "setDepthVideoCheckParam: param=$param config=$config w=$w h=$h")
        this.depthVideoParam = param
    }

    /**
     * For example, a 100x50 rect gives an image threshold of 1000 and a video threshold of 2500.
     */
    fun setUpAvoidRect(rect: Rect) {
        outerSetRect.set(rect)
        imageCanUnAlphaPixelCount = (outerSetRect.width() * outerSetRect.height() * IMAGE_AVOID_RATE).toInt()
        videoCanUnAlphaPixelCount = (outerSetRect.width() * outerSetRect.height() * VIDEO_AVOID_RATE).toInt()
        shouldCheck = outerSetRect.width() > 0 && outerSetRect.height() > 0
    }

    /**
     * Only the horizontal bounds matter; top and bottom are ignored.
     */
    fun onImageLocationChange(left: Int, top: Int, right: Int, bottom: Int) {
        confirmAvoidRectLocation(left, right)
    }

    /**
     * Copies outerSetRect into checkRect; only when left is -1 does it shift the rect to 0 and
     * centre it within imageWidth. For example, width 100 and imageWidth 300 give left 100 and
     * right 200; any other rect is used as given.
     */
    fun confirmAvoidRectLocation(left: Int, right: Int) {
        val imageWidth = right - left
        checkRect.set(outerSetRect)
        if (checkRect.left == -1) {
            checkRect.offset(1, 0)
            checkRect.offset((imageWidth - checkRect.width()) / 2, 0)
        }
    }

    /**
     * The buffer is recycled only on success; after a throw it stays in the field and the next run
     * reuses it if it is large enough.
     */
    private fun checkBitmapInTargetRect(): Boolean? {
        var debouncedCutRect: Boolean? = null
        if (hierarchyImageViewRef.get() != null) {
            try {
                getBitmapAllPixelsColor()
                debouncedCutRect = calculateUnAlphaPercent()
                Companion.recycle(bitmapPixelColors)
                bitmapPixelColors = null
            } catch (e: Throwable) {
                Log.e(TAG, "checkBitmapInTargetRect: error", e)
            }
        }
        return debouncedCutRect
    }

    private fun calculateUnAlphaPercent(): Boolean? {
        var isCutRect: Boolean? = null
        if (bitmapPixelColors != null) {
            var findUnAlphaPixelFromEdge = findUnAlphaPixelFromEdge()
            // A 0 from the edge search, whether no edge had a visible pixel or that scan stopped
            // early with none counted, triggers a full column-by-column scan from the origin.
            if (findUnAlphaPixelFromEdge == 0) {
                findUnAlphaPixelFromEdge = forEachCheckUnPixelInRect(0, 0, checkRect.width(), checkRect.height())
            }
            Log.d(TAG, "calculateUnAlphaPercent: currentUnAlphaPixelCount=" + findUnAlphaPixelFromEdge + " imageCanUnAlphaPixelCount=" + imageCanUnAlphaPixelCount + " videoCanUnAlphaPixelCount=" + videoCanUnAlphaPixelCount + " isDepthVideo=" + isDepthVideo())
            isCutRect = if (isDepthVideo()) {
                findUnAlphaPixelFromEdge < videoCanUnAlphaPixelCount
            } else {
                findUnAlphaPixelFromEdge < imageCanUnAlphaPixelCount
            }
        }
        return isCutRect
    }

    /**
     * Probes column 1, then row 1, then the last column, then the last row for any pixel with
     * alpha above 5. It counts from the first edge that has one, using edge codes 0 to 3 in that
     * order, scanning inward; it returns 0 when none does.
     */
    private fun findUnAlphaPixelFromEdge(): Int {
        val lastColumn = checkRect.width() - 1
        val lastRow = checkRect.height() - 1
        return if (checkHaveUnAlphaPixelOnEdge(1, 1, 1)) {
            checkUnAlphaPixelFromEdge(1, 1, 0)
        } else if (checkHaveUnAlphaPixelOnEdge(1, 1, 0)) {
            checkUnAlphaPixelFromEdge(1, 1, 1)
        } else if (checkHaveUnAlphaPixelOnEdge(lastColumn, 1, 1)) {
            checkUnAlphaPixelFromEdge(lastColumn, 1, 2)
        } else if (checkHaveUnAlphaPixelOnEdge(1, lastRow, 0)) {
            checkUnAlphaPixelFromEdge(1, lastRow, 3)
        } else {
            0
        }
    }

    // direction 0 walks along a row, direction 1 walks down a column
    private fun checkHaveUnAlphaPixelOnEdge(x: Int, y: Int, direction: Int): Boolean {
        if (bitmapPixelColors != null) {
            val length: Int = if (direction == 0) {
                checkRect.width()
            } else {
                checkRect.height()
            }
            for (step in 0 until length) {
                var index = if (direction == 0) x + step else x
                val row = if (direction == 1) y + step else y
                // A row r above 0 adds (r-1)*width, so rows 0 and 1 both address the first buffer
                // row.
                if (row > 0) {
                    index += (row - 1) * checkRect.width()
                }
                // Alpha above 5 out of 255 counts as non-transparent, both here and in the
                // counting scan.
                if (Color.alpha(bitmapPixelColors!!.get(index)) > 5) {
                    return true
                }
            }
        }
        return false
    }

    // edge 0/2 scan column by column, edge 1/3 scan row by row
    private fun checkUnAlphaPixelFromEdge(x: Int, y: Int, edge: Int): Int {
        return if (bitmapPixelColors != null) {
            if (edge == 0 || edge == 2) {
                forEachCheckUnPixelInRect(x, y, checkRect.width(), checkRect.height(), edge == 0)
            } else {
                // For row scans the roles swap: y becomes the outer start and x the inner start.
                forEachCheckUnPixelInRect(y, x, checkRect.height(), checkRect.width(), edge == 1, false)
            }
        } else {
            0
        }
    }

    // Counts non-transparent pixels, stopping early once the result against the allowed count is decided
    private fun forEachCheckUnPixelInRect(
        start: Int,
        innerStart: Int,
        outerCount: Int,
        innerCount: Int,
        ascending: Boolean = true,
        outerIsColumn: Boolean = true
    ): Int {
        if (bitmapPixelColors != null) {
            // remaining always starts at the whole checkRect area, whichever region the loops
            // cover.
            var remaining = checkRect.width() * checkRect.height()
            val allowedCount = if (isDepthVideo()) videoCanUnAlphaPixelCount else imageCanUnAlphaPixelCount
            var unAlphaCount = 0
            for (outer in 0 until outerCount) {
                for (inner in 0 until innerCount) {
                    var index = if (ascending) start + outer else start - outer
                    val innerPosition = innerStart + inner
                    if (!outerIsColumn) {
                        // In row mode, an outer index r above 1 becomes (r-1)*width plus the
                        // column, so rows 0 and 1 share the first buffer row.
                        index = if (index > 1) (index - 1) * checkRect.width() + innerPosition else innerPosition
                    } else if (innerPosition > 1) {
                        index += (innerPosition - 1) * checkRect.width()
                    }
                    if (Color.alpha(bitmapPixelColors!!.get(index)) > 5) {
                        unAlphaCount++
                    }
                    remaining--
                    if (unAlphaCount >= allowedCount) {
                        return unAlphaCount
                    }
                    // If the unseen pixels could not reach the threshold even if all were visible,
                    // the answer is already true; for example, with 20 allowed, 81 transparent
                    // pixels leave 19 remaining and return 0.
                    if (unAlphaCount + remaining < allowedCount) {
                        return unAlphaCount
                    }
                }
            }
        }
        // Reached when there is no buffer, or when the loops finish without either early return.
        return 0
    }

    companion object {
        private const val TAG = "HierarchyImageAvoidCutController"
        private const val IMAGE_AVOID_RATE = 0.2
        private const val VIDEO_AVOID_RATE = 0.5
        /**
         * Shared by every instance, which is why obtain and recycle lock on it.
         */
        private val cacheMap: SparseArray<WeakReference<IntBuffer>> = SparseArray<WeakReference<IntBuffer>>()

        /**
         * Hands out a buffer only for an exact size match and removes it from the pool. It returns
         * null when there is no entry or the buffer was already collected, leaving callers to
         * allocate.
         */
        fun obtain(size: Int): IntBuffer? {
            synchronized(cacheMap) {
                val weakReference = cacheMap.get(size)
                return if (weakReference != null) {
                    cacheMap.remove(size)
                    weakReference.get()
                } else {
                    null
                }
            }
        }

        /**
         * Keyed by capacity, so a buffer replaces any entry at that capacity; the weak reference
         * lets idle buffers be garbage-collected.
         */
        fun recycle(intBuffer: IntBuffer?) {
            if (intBuffer != null) {
                synchronized(cacheMap) {
                    val weakReference = cacheMap.get(intBuffer.capacity())
                    if (weakReference != null) {
                        weakReference.clear()
                    }
                    cacheMap.put(intBuffer.capacity(), WeakReference(intBuffer))
                }
            }
        }
    }
}
