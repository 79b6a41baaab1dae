/*
 * Decodes bitmaps from file paths, file descriptors and drawables, and writes bitmaps as JPEG,
 * lossless WEBP or PNG to files, to descriptors or to an in-memory stream. Each decoder that
 * accepts a requested size ends in tryCompress, which returns the bitmap unchanged unless both
 * requested dimensions are set and differ from it; otherwise compress scales it to cover the
 * target and crops the centre. Because compress can recycle the bitmap it is given, fromDrawable
 * passes in a copy of a drawable's own bitmap. The writers report success as a Boolean and log
 * failures instead of throwing. Further helpers read image bounds without decoding pixels, derive
 * sample sizes against a 3333-pixel limit, build scale matrices and recycle bitmaps.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorSpace
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.ParcelFileDescriptor
import android.util.Log
import android.widget.ImageView.ScaleType
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator
import com.miui.miwallpaper.material.MiuiColorScheme
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import miuix.core.util.IOUtils

private const val TAG = "BitmapUtil"

object BitmapUtil {
    /**
     * Returns 2 when MiuiColorScheme.getIsDeepWallpaper is false for this bitmap, and 0 otherwise.
     */
    fun Bitmap.getColorMode(): Int {
        return if (!MiuiColorScheme.getIsDeepWallpaper(this, false)) 2 else 0
    }

    /** The same for the callers that pass the bitmap (both forms are called). */
    @JvmName("getColorModeOf")
    fun getColorMode(bitmap: Bitmap): Int = bitmap.getColorMode()

    fun toJPEG(bitmap: Bitmap, filePath: String): Boolean {
        return toFile(bitmap, filePath, Bitmap.CompressFormat.JPEG)
    }

    fun toJPEG(bitmap: Bitmap, parcelFileDescriptor: ParcelFileDescriptor?): Boolean {
        return toFileByFileDescriptor(bitmap, parcelFileDescriptor, Bitmap.CompressFormat.JPEG)
    }

    /**
     * With enforceSync set, the descriptor is synced after compressing, so data has been flushed
     * to storage before true is returned.
     */
    fun toWebp(bitmap: Bitmap, filePath: String, enforceSync: Boolean = false): Boolean {
        return toFile(bitmap, filePath, Bitmap.CompressFormat.WEBP_LOSSLESS, enforceSync = enforceSync)
    }

    fun toPNG(bitmap: Bitmap, filePath: String): Boolean {
        return toFile(bitmap, filePath, Bitmap.CompressFormat.PNG)
    }

    /**
     * The descriptor is closed in finally on every path past the null check, including the early
     * returns for an invalid descriptor or a null decode, so callers must not reuse it. The
     * decoded bitmap goes through BitmapCreator.ensureSoftwareBitmap before any resizing.
     */
    fun parcelFileDescriptorToBitmap(
        parcelFileDescriptor: ParcelFileDescriptor?,
        reqWidth: Int = -1,
        reqHeight: Int = -1,
        preferredConfig: Bitmap.Config = Bitmap.Config.ARGB_8888,
        preferredColorSpace: ColorSpace = ColorSpace.get(ColorSpace.Named.SRGB),
    ): Bitmap? {
        if (parcelFileDescriptor == null) {
            Log.i(TAG, "parcelFileDescriptor is null")
            return null
        }
        return try {
            val fileDescriptor = parcelFileDescriptor.fileDescriptor?.takeIf { it.valid() }
            if (fileDescriptor == null) {
                Log.w(TAG, "Invalid file descriptor")
                return null
            }
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = preferredConfig
                inPreferredColorSpace = preferredColorSpace
            }
            val bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options)
            if (bitmap == null) {
                Log.w(TAG, "decodeFileDescriptor returned null")
                return null
            }
            val softwareBitmap = BitmapCreator.ensureSoftwareBitmap(bitmap)
            tryCompress(softwareBitmap, reqWidth, reqHeight)
        } catch (e: IOException) {
            Log.e(TAG, "parcelFileDescriptorToBitmap: $e")
            e.printStackTrace()
            null
        } finally {
            try {
                parcelFileDescriptor.close()
            } catch (e: IOException) {
                Log.e(TAG, "Failed to close descriptor: $e")
            }
        }
    }

    /**
     * Returns null for a null or empty path and for any exception raised while decoding or
     * resizing.
     */
    fun fromFile(filePath: String?, reqWidth: Int = -1, reqHeight: Int = -1, context: Context? = null): Bitmap? {
        if (filePath.isNullOrEmpty()) return null

        return try {
            // Setting inDensity and inTargetDensity to the same screen density keeps the decoder
            // from scaling by density. Without a context the options stay null and decoding uses
            // defaults.
            val options = context?.let {
                val densityDpi = it.resources.displayMetrics.densityDpi
                BitmapFactory.Options().apply {
                    inDensity = densityDpi
                    inTargetDensity = densityDpi
                }
            }

            val bitmap = BitmapCreator.decodeFile(filePath, options)
            Log.i(TAG, "fromFile: filePath=$filePath, bitmap?.width=${bitmap?.width},bitmap?.height=${bitmap?.height}")
            tryCompress(bitmap, reqWidth, reqHeight)
        } catch (e: Exception) {
            Log.e(TAG, "fromFile: $e")
            null
        }
    }

    /**
     * Two-pass decode: the first pass reads only the bounds, the second decodes with a sample size
     * taken from the larger of the height and width ratios. For example, a 4000x3000 file with a
     * 1000x1000 request gives max(3.0, 4.0) = 4.0, so inSampleSize is 4.
     */
    fun fromFile2(filePath: String?, reqWidth: Int = -1, reqHeight: Int = -1, inPreferredConfig: Bitmap.Config? = null): Bitmap? {
        if (filePath == null) return null
        return try {
            Log.d(TAG, "reqWidth = $reqWidth")
            Log.d(TAG, "reqHeight = $reqHeight")
            val options = BitmapFactory.Options().apply {
                // RGB_565 is used when no config is passed.
                this.inPreferredConfig = inPreferredConfig ?: Bitmap.Config.RGB_565
                inJustDecodeBounds = true
            }
            BitmapCreator.decodeFile(filePath, options)
            Log.d(TAG, "outHeight = " + options.outHeight)
            Log.d(TAG, "outWidth = " + options.outWidth)

            val inSampleSize = (options.outHeight / reqHeight.toFloat()).coerceAtLeast(options.outWidth / reqWidth.toFloat())
            Log.d(TAG, "inSampleSize = $inSampleSize")

            options.apply {
                // Values below 1 are raised to 1 before rounding, so an image smaller than the
                // request is decoded at full size.
                this.inSampleSize = inSampleSize.coerceAtLeast(1f).roundToInt()
                Log.d(TAG, "options.inSampleSize = ${this.inSampleSize}")
                inJustDecodeBounds = false
            }

            BitmapCreator.decodeFile(filePath, options)
        } catch (e: Exception) {
            Log.e(TAG, "fromFile: $e")
            null
        }

    }

    /**
     * BitmapDrawable bitmaps are reused directly; other drawables are drawn at their intrinsic
     * size onto a new ARGB_8888 bitmap. A null drawable or any exception yields null.
     */
    fun fromDrawable(drawable: Drawable?, reqWidth: Int, reqHeight: Int): Bitmap? {
        drawable ?: return null
        try {
            return when (drawable) {
                is BitmapDrawable -> {
                    Log.d(TAG, "fromDrawable: convert with BitmapDrawable")
                    val src = drawable.bitmap
                    // A copy is taken only when a resize will happen, because compress may recycle
                    // its source and the drawable's own bitmap would otherwise be recycled.
                    val needsResize = src != null && reqWidth != -1 && reqHeight != -1 &&
                        (reqWidth != src.width || reqHeight != src.height)
                    tryCompress(if (needsResize) src.copy(src.config ?: Bitmap.Config.ARGB_8888, false) else src, reqWidth, reqHeight)
                }

                else -> {
                    Log.d(TAG, "fromDrawable: convert with canvas")
                    val width = drawable.intrinsicWidth
                    val height = drawable.intrinsicHeight
                    val tmpBitmap = BitmapCreator.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(tmpBitmap)
                    drawable.setBounds(0, 0, width, height)
                    drawable.draw(canvas)
                    tryCompress(tmpBitmap, reqWidth, reqHeight)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "fromDrawable: $e")
            return null
        }
    }

    /**
     * Returns the image's width and height in a Point, left at (0, 0) for a null path, a missing
     * file or a failed bounds decode. A path that does not exist is retried through
     * TemplateFilePathGenerator.getPresetWallpaperAbsolutePath.
     */
    fun getBitmapSize(path: String?): Point {
        val point = Point()
        path?.let {
            var fixPath: String = it
            if (!FileUtil.isFileExist(it)) {
                val absolutePath = TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(path)
                if (FileUtil.isFileExist(absolutePath)) {
                    fixPath = absolutePath
                } else {
                    Log.w(TAG, "getBitmapSize: file not exist:$it")
                    return point
                }
            }
            val opts: BitmapFactory.Options = BitmapFactory.Options()
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888
            opts.inJustDecodeBounds = true
            try {
                BitmapCreator.decodeFile(fixPath, opts)
                point.x = opts.outWidth
                point.y = opts.outHeight
            } catch (e: java.lang.Exception) {
                Log.w(TAG, "getBitmapSize failed , filePath = $fixPath ")
                Log.e(TAG, "getBitmapSize: ", e)
            }
            return point
        }
        return point
    }

    /**
     * Right and bottom are exclusive: left=10, right=110 gives a width of 100. An empty or
     * inverted rectangle returns null, as does any exception from the crop, for example a
     * rectangle outside the bitmap.
     */
    fun cropBitmap(bitmap: Bitmap?, left: Int, right: Int, top: Int, bottom: Int): Bitmap? {
        bitmap ?: return null

        if (right <= left || bottom <= top) {
            Log.w(TAG, "cropBitmap: size invalid! left=$left,right=$right,top=$top,bottom=$bottom")
            return null
        }
        return try {
            BitmapCreator.createBitmap(bitmap, left, top, right - left, bottom - top)
        } catch (e: Exception) {
            val width = bitmap.width
            val height = bitmap.height
            Log.w(
                TAG,
                "cropBitmap: left=$left,right=$right,top=$top,bottom=$bottom,width=$width,height=$height"
            )
            Log.e(TAG, "cropBitmap: ", e)
            null
        }

    }

    /**
     * Creates the file if needed, compresses into it and always closes the stream in finally. Any
     * exception yields false.
     */
    private fun toFile(bitmap: Bitmap, filePath: String, format: Bitmap.CompressFormat, quality: Int = 100, enforceSync: Boolean = false): Boolean {
        Log.i(TAG, "toFile: filePath=$filePath")
        var outputStream: FileOutputStream? = null
        return try {
            val file = File(filePath).also {
                FileUtil.makeFileExists(it)
            }
            val stream = FileOutputStream(file)
            outputStream = stream
            bitmap.compress(format, quality, stream)
            if (enforceSync) {
                stream.fd.sync()
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "toFile: $e")
            false
        } finally {
            IOUtils.closeQuietly(outputStream)
            Log.i(TAG, "toFile: file $filePath save completed")
        }
    }


    /**
     * Writes straight into the descriptor through an AutoCloseOutputStream; a null descriptor
     * returns false without writing.
     */
    private fun toFileByFileDescriptor(bitmap: Bitmap, fileDescriptor: ParcelFileDescriptor?, format: Bitmap.CompressFormat, quality: Int = 100): Boolean {
        if (fileDescriptor == null) {
            Log.i(TAG, "toFile: fileDescriptor is null")
            return false
        }
        return try {
            Log.i(TAG, "toFile: fileDescriptor=$fileDescriptor")
            bitmap.compress(format, quality, ParcelFileDescriptor.AutoCloseOutputStream(fileDescriptor))
            true
        } catch (e: Exception) {
            Log.e(TAG, "toFile: $e")
            false
        }
    }

    /**
     * A value of -1 in either requested dimension means keep the original size. A null or already
     * recycled bitmap returns null.
     */
    private fun tryCompress(bitmap: Bitmap?, reqWidth: Int, reqHeight: Int): Bitmap? {
        if (bitmap == null || bitmap.isRecycled) {
            Log.w(TAG, "tryCompress: invalid bitmap")
            return null
        }
        Log.i(TAG, "tryCompress: reqWidth=$reqWidth, reqHeight=$reqHeight")
        if (reqWidth != -1 && reqHeight != -1 && (reqWidth != bitmap.width || reqHeight != bitmap.height)) {
            return compress(bitmap, reqWidth, reqHeight)
        }
        return bitmap
    }

    /**
     * Scales by the larger of the two axis ratios so the result covers the target, then crops the
     * overflow evenly from both sides. Example: src 1000x500 with req 400x400 gives ratios 0.4 and
     * 0.8, scale 0.8, scaled 800x400, left = 200, crop 400x400 from x = 200.
     */
    private fun compress(src: Bitmap, reqWidth: Int, reqHeight: Int): Bitmap? {

        if (src.width <= 0 || src.height <= 0) {
            Log.w(TAG, "compress: src size invalid ! reqWidth=${src.width}, reqHeight=${src.height}")
            return null
        }

        // Calculate the scale factor, ensuring the compressed images are not deformed
        val scaleFactor = max(reqWidth / src.width.toFloat(), reqHeight / src.height.toFloat())
        Log.i(TAG, "compress: src width=${src.width},height=${src.height}")

        // When the width ratio is the larger, width fits exactly and the taller scaled height is
        // cropped top and bottom; otherwise height fits and the wider scaled width is cropped left
        // and right.
        return if (reqWidth / src.width.toFloat() > reqHeight / src.height.toFloat()) {
            val scaledHeight = (src.height * scaleFactor).roundToInt()
            val top = abs(scaledHeight - reqHeight) / 2

            Log.i(TAG, "compress: scaleByWidth:scaleHeight=${scaledHeight}, top=${top}")

            var bitmap = Bitmap.createScaledBitmap(src, reqWidth, scaledHeight, true)
            // The source is recycled only when the scaled bitmap differs in size, since a
            // same-size scale can hand back the source itself.
            if (src.width != bitmap.width || src.height != bitmap.height) {
                src.recycle()
            }
            bitmap = BitmapCreator.createBitmap(bitmap, 0, top, reqWidth, reqHeight)
            bitmap
        } else {
            val scaledWidth = (src.width * scaleFactor).roundToInt()
            val left = abs(scaledWidth - reqWidth) / 2

            Log.i(TAG, "compress: scaleByHeight:scaleWidth=${scaledWidth}, left=${left}")

            var bitmap = Bitmap.createScaledBitmap(src, scaledWidth, reqHeight, true)
            if (src.width != bitmap.width || src.height != bitmap.height) {
                src.recycle()
            }
            bitmap = BitmapCreator.createBitmap(bitmap, left, 0, reqWidth, reqHeight)
            bitmap
        }
    }

    /**
     * Encodes the whole bitmap as PNG in memory and returns a stream over those bytes.
     */
    fun toInputStream(bitmap: Bitmap): InputStream {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(
            Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream
        )
        return ByteArrayInputStream(byteArrayOutputStream.toByteArray())
    }

    /**
     * Images under 3333 pixels on both sides decode at full size; larger ones are sampled by the
     * rounded ratio of the longer side to 3333. Example: 7000x4000 gives 7000/3333 ≈ 2.1, plus 0.5
     * is 2.6, truncated to inSampleSize 2.
     */
    fun resizeImageWallpaper(filePath: String?): Bitmap? {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        return if (options.outWidth < 3333 && options.outHeight < 3333) {
            options.inJustDecodeBounds = false
            BitmapCreator.decodeFile(filePath, options)
        } else {
            options.inSampleSize = ((1.0f * max(
                options.outWidth,
                options.outHeight
            ) / 3333.0f) + 0.5).toInt()
            options.inJustDecodeBounds = false
            BitmapCreator.decodeFile(filePath, options)
        }
    }

    /**
     * Same sample-size rule as resizeImageWallpaper, without decoding pixels: 1 below the 3333
     * limit, otherwise the rounded ratio of the longer side to 3333.
     */
    fun calculateInSampleSize(filePath: String?): Int {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        options.inJustDecodeBounds = true
        BitmapCreator.decodeFile(filePath, options)
        return if (options.outWidth < 3333 && options.outHeight < 3333) {
            1
        } else ((1.0f * max(
            options.outWidth,
            options.outHeight
        ) / 3333.0f) + 0.5).toInt()
    }

    fun getBitmapMatrix(
        imageWidth: Int,
        imageHeight: Int,
        outWidth: Int,
        outHeight: Int,
        scaleType: ScaleType = ScaleType.CENTER_CROP,
    ): Matrix? {
        Log.d(
            TAG, "getCenterCropMatrix: " +
                    "srcWidth=$imageWidth srcHeight=$imageHeight " +
                    "dstWidth=$outWidth dstHeight=$outHeight"
        )
        // Null when either dimension is zero or exactly one of them is negative.
        if (imageWidth * imageHeight <= 0) return null
        val matrix = Matrix()

        var scaleX = 1f
        var scaleY = 1f
        var translateX = 0f
        var translateY = 0f

        when (scaleType) {
            ScaleType.CENTER_CROP -> {
                // Compares aspect ratios by cross-multiplying. Example: image 1000x500 into
                // 400x400 gives 400000 > 200000, so scale = 400/500 = 0.8 and translateX = (400 -
                // 800) * 0.5 = -200, centring the overflow.
                if (imageWidth * outHeight > outWidth * imageHeight) {
                    scaleX = outHeight / imageHeight.toFloat()
                    scaleY = scaleX
                    translateX = (outWidth - imageWidth * scaleX) * 0.5f
                } else {
                    scaleX = outWidth / imageWidth.toFloat()
                    scaleY = scaleX
                    translateY = (outHeight - imageHeight * scaleY) * 0.5f
                }
            }
            ScaleType.FIT_XY -> {
                scaleX = outWidth / imageWidth.toFloat()
                scaleY = outHeight / imageHeight.toFloat()
            }
            else -> {
                scaleX = 1f
                scaleY = 1f
                translateX = 0f
                translateY = 0f
            }
        }
        // Scale is applied before translate, and offsets are rounded to whole pixels.
        matrix.postScale(scaleX, scaleY)
        matrix.postTranslate(
            Math.round(translateX).toFloat(),
            Math.round(translateY).toFloat()
        )
        return matrix
    }

    /**
     * Recycle the sent bitmap to release memory.
     *
     * @param bitmap Bitmap need to recycle.
     * @param tag tag, used to print log.
     */
    fun recycleBitmap(bitmap: Bitmap?, tag: String) {
        // A null bitmap is ignored; the caller's tag appears in the log next to the recycled
        // bitmap.
        bitmap?.let {
            it.recycle()
            Log.w(TAG, "recycleBitmap: bitmap=$it tag=$tag")
        }
    }
}
