/*
 * Builds template preview bitmaps by layering a background, a subject cut-out and a foreground
 * onto one canvas. The cut-out comes from a chain of composeSubjectImage overloads: WallpaperInfo
 * to file paths, paths to decoded bitmaps, then bitmaps to the cut-out, where mask brightness
 * becomes alpha. convertSubjectMask turns a cut-out's alpha back into a white silhouette. Trace
 * sections open only under the editor debug flag.
 */
package com.miui.keyguard.editor.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Trace
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView

import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.template.TemplateDataUtil

object TemplatePreviewImageComposer {

    private const val TAG = "Keyguard-Editor-SubjectHelper"

    /**
     * Every output channel, alpha included, becomes R+G-B clamped to 0..255. Black mask pixels
     * turn fully transparent, white stays opaque (255+255-255=255), and grey 128 gives alpha 128.
     */
    private val CONVERT_BLACK_TO_TRANSPARENT_PIXEL_MATRIX_VALUE =
            floatArrayOf(
                1f, 1f, -1f, 0f, 0f,
                1f, 1f, -1f, 0f, 0f,
                1f, 1f, -1f, 0f, 0f,
                1f, 1f, -1f, 0f, 0f
            )
    /**
     * R, G and B are replaced by the 255 offset while alpha is kept, so the result is a white
     * silhouette of the source's non-transparent pixels.
     */
    private val CONVERT_TO_BLACK_AND_WHITE_PIXEL_MATRIX_VALUE =
            floatArrayOf(
                0f, 0f, 0f, 0f, 255f,
                0f, 0f, 0f, 0f, 255f,
                0f, 0f, 0f, 0f, 255f,
                0f, 0f, 0f, 1f, 0f
            )



    /**
     * 合成虚拟锁屏所需要的模板，将前中后景以及其他信息合成至一张图上
     */
    fun composeTemplatePreviewImage(
        backgroundImage: Bitmap?,
        subjectImage: Bitmap?,
        foregroundImage: Bitmap?,
        mask: Bitmap?,
        width: Int,
        height: Int): Bitmap? {
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.beginSection("composeTemplatePreviewImage")
        }
        val rect = Rect(0, 0, width, height)
        val resultBM = BitmapCreator.createBitmap(
            width,
            height,
            Bitmap.Config.ARGB_8888
        )
        val paint = Paint()
        val canvas = Canvas(resultBM)
        // With a null subjectImage a 0x0 size is passed, and the subject branch is skipped
        // whatever matrix comes back.
        val matrix = BitmapUtil.getBitmapMatrix(
            subjectImage?.width ?: 0,
            subjectImage?.height ?: 0,
            width,
            height
        )
        var subject: Bitmap? = null
        // Draw order fixes the layering, each layer over the last: the raw subject through its
        // matrix, then the background, the cut-out and the foreground. The cut-out is drawn only
        // when composeSubjectImage had a mask.
        if (subjectImage != null && matrix != null) {
            subject = composeSubjectImage(subjectImage, mask, width, height)
            canvas.drawBitmap(subjectImage, matrix, paint)
        }
        backgroundImage?.let {
            canvas.drawBitmap(backgroundImage, null, rect, paint)
        }
        subject?.let {
            canvas.drawBitmap(it, null, rect, paint)
        }
        foregroundImage?.let {
            canvas.drawBitmap(it, null, rect, paint)
        }
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
        }
        return resultBM
    }

    /**
     * 从WallpaperInfo中创建抠图图层
     */
    fun composeSubjectImage(wallpaperInfo: WallpaperInfo,withHighByHdr:Boolean= true):Bitmap?{
        // A null source throws NullPointerException here instead of returning null.
        val imagePath = wallpaperInfo.source!!
        return composeSubjectImage(imagePath, wallpaperInfo.mask,withHighByHdr)
    }

    /**
     * 从Mask路径中创建抠图图层
     */
    fun composeSubjectImage(sourcePath: String, maskPath: String?,withHighByHdr:Boolean): Bitmap? {
        if (TextUtils.isEmpty(maskPath)) {
            Log.d(TAG, "composeSubjectImage: maskPath is null")
            return null
        }
        // Both bitmaps are loaded synchronously; withHighByHdr asks for the full-quality decode.
        val imageBitmap = TemplateDataUtil.getTemplateBitmap(
            sourcePath,
            useHighQuality = withHighByHdr
        )
        val maskBitmap = TemplateDataUtil.getTemplateBitmap(
            maskPath,
            useHighQuality = withHighByHdr
        )
        // The cut-out is sized to the decoded source. A failed source decode gives null, and a
        // failed mask decode is rejected by the bitmap overload.
        return imageBitmap?.let {
            composeSubjectImage(
                it, maskBitmap,
                it.width, it.height
            )
        }
    }
    /**
     * @param imageWidth   目标图片的宽度
     * @param imageHeight  目标图片的高度
     */
    fun composeSubjectImage(
        wallpaper: Bitmap,
                            maskBitmap: Bitmap?,
                            imageWidth: Int = wallpaper.width,
                            imageHeight: Int = wallpaper.height): Bitmap? {
        Log.i(
            TAG, "composeSubjectImage" +
                    " begin" +
                    " w=" + wallpaper.width +
                    " h=" + wallpaper.height +
                    " imageWidth=" + imageWidth +
                    " imageHeight=" + imageHeight
        )
        // Returning before beginSection keeps the debug trace sections paired.
        if (maskBitmap == null) {
            Log.i(TAG, "composeSubjectImage: mask invalid !")
            return null
        }
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.beginSection("composeSubjectImage")
        }
        val resultBitmap = BitmapCreator.createBitmap(
            imageWidth, imageHeight, Bitmap.Config.ARGB_8888,
            WideColorGamutManager.isWideColorBitmap(wallpaper)
        )
        var imageMatrix = BitmapUtil.getBitmapMatrix(wallpaper.width, wallpaper.height, imageWidth, imageHeight)
        imageMatrix = imageMatrix ?: Matrix()
        // The mask is first stretched FIT_XY to the wallpaper's own size, then postConcat applies
        // the wallpaper's transform. Mask and wallpaper pixels therefore line up: a 540x960 mask
        // on a 1080x1920 wallpaper is scaled by 2 before both are mapped alike.
        var maskMatrix = BitmapUtil.getBitmapMatrix(
            maskBitmap.width,
            maskBitmap.height,
            wallpaper.width,
            wallpaper.height,ImageView.ScaleType.FIT_XY
        )
        maskMatrix = maskMatrix ?: Matrix()
        maskMatrix!!.postConcat(imageMatrix)
        val canvas = Canvas(resultBitmap)
        val maskPaint = Paint()
        maskPaint.colorFilter = ColorMatrixColorFilter(
            ColorMatrix(
                CONVERT_BLACK_TO_TRANSPARENT_PIXEL_MATRIX_VALUE
            )
        )
        val paint = Paint()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // The mask must be drawn first, because SRC_IN on the next draw keeps wallpaper colour
        // only where this layer left alpha.
        canvas.drawBitmap(maskBitmap, maskMatrix, maskPaint)
        canvas.drawBitmap(wallpaper, imageMatrix, paint)
        Log.i(TAG, "composeSubjectImage end")
        if (EditorApplicationProxy.EDITOR_DEBUG) {
            Trace.endSection()
        }
        return resultBitmap
    }


    /**
     * When mutable is true the subject is drawn onto itself and changed in place, so it must be a
     * mutable bitmap. Otherwise a new bitmap of the same size receives the result.
     */
    fun convertSubjectMask(subject: Bitmap, mutable: Boolean = false): Bitmap {
        var resultBitmap = subject
        if (!mutable) {
            resultBitmap = BitmapCreator.createBitmap(
                subject.width,
                subject.height,
                Bitmap.Config.ARGB_8888,
                WideColorGamutManager.isWideColorBitmap(subject)
            )
        }
        val canvas = Canvas(resultBitmap)
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(
            ColorMatrix(
                CONVERT_TO_BLACK_AND_WHITE_PIXEL_MATRIX_VALUE
            )
        )
        canvas.drawBitmap(subject, 0f, 0f, paint)
        return resultBitmap
    }

}
