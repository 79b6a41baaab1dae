/*
 * Produces single-channel depth masks and stores them as raw alpha files. getDepthBitmap segments
 * a bitmap, saveAlphaBitmap writes one byte per pixel with the size encoded in the file name, and
 * getCachedAlphaDepth reads such a file back. Because the raw file has no header, the reader takes
 * width and height from its arguments or parses them from the name that saveAlphaBitmap generated.
 */
package com.miui.keyguard.editor.edit.wallpaper

import android.graphics.Bitmap
import android.util.Log
import com.miui.keyguard.editor.data.util.throwIfDebug
import com.miui.keyguard.editor.utils.BitmapCreator
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.WideColorGamutManager
import com.miui.keyguard.editor.utils.segment.ImageSegmentHandler
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.regex.Pattern

object GLRenderHelper {

    fun getDepthBitmap(srcBitmap: Bitmap?): Bitmap? {
        srcBitmap ?: return null
        // If segmentation returns null the source bitmap itself is returned, so callers cannot
        // tell the two cases apart.
        return ImageSegmentHandler.depthSegment(srcBitmap) ?: srcBitmap
    }

    fun saveAlphaBitmap(
        bitmap: Bitmap?,
        path: String?,
        needGenerateName: Boolean?,
        prefix: String
    ): String? {
        if (path.isNullOrEmpty() || bitmap == null) {
            throwIfDebug("save depth bitmap error $bitmap $path")
            return null
        }
        // When true, path is a directory and the name is prefix_WxH.alpha; for example prefix
        // "depth" with 1080x2400 gives "depth_1080x2400.alpha".
        val newPath = if (needGenerateName == true) {
            "${File(path).absolutePath}${File.separator}${getDepthBitmapName(bitmap, prefix)}"
        } else {
            path
        }
        FileUtil.makeFileExists(newPath)
        var fos: FileOutputStream? = null
        var byteBuffer: ByteBuffer? = null
        return try {
            // The buffer holds exactly one byte per pixel, which fits an ALPHA_8 bitmap; for wider
            // configs copyPixelsToBuffer throws, and the catch returns null.
            byteBuffer = ByteBuffer.allocate(bitmap.width * bitmap.height)
            bitmap.copyPixelsToBuffer(byteBuffer)
            val byteArray: ByteArray = byteBuffer.array()
            fos = FileOutputStream(newPath)
            fos.write(byteArray)
            newPath
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "saveAlphaBitmap: ", e)
            null
        } finally {
            FileUtil.close(fos)
        }
    }

    private fun getDepthBitmapName(bitmap: Bitmap, prefix: String): String {
        return "${prefix}_${bitmap.width}x${bitmap.height}.alpha"
    }

    fun getCachedAlphaDepth(
        bitmapPath: String?,
        ignoredWith: Int? = 0,
        ignoredHeight: Int? = 0,
        prefix: String
    ): Bitmap? {
        // Positive arguments win; otherwise the size comes from the file name, which must follow
        // the saveAlphaBitmap pattern with the same prefix.
        var width = ignoredWith
        var height = ignoredHeight
        if (bitmapPath.isNullOrEmpty() || !File(bitmapPath).exists()) {
            throwIfDebug("not exist path $bitmapPath")
            return null
        }
        if (width == null || height == null || width <= 0 || height <= 0) { // width、height从文件名读取
            // The prefix is inserted into the regex unescaped; "depth_1080x2400.alpha" with prefix
            // "depth" yields width 1080 and height 2400.
            val patternStr = "^(%1s)_(?<width>\\d+)x(?<height>\\d+).(alpha)$"
            val pattern = String.format(patternStr, prefix)
            val matcher = Pattern.compile(pattern).matcher(File(bitmapPath).name)
            if (matcher.find()) {
                width = matcher.group("width")?.toInt()
                height = matcher.group("height")?.toInt()
            }
        }
        if (width == null || width <= 0 || height == null || height <= 0) {
            throwIfDebug("error file name $bitmapPath")
            return null
        }
        return FileInputStream(File(bitmapPath)).use { fis ->
            fis.channel.use { fc ->
                val byteBuffer = ByteBuffer.allocate(fc.size().toInt())
                // Reads until the buffer is full or end of file, when read returns 0 or -1.
                while (true) {
                    if (fc.read(byteBuffer) <= 0) {
                        break
                    }
                }
                val byteArray: ByteArray = byteBuffer.array()
                val bitmap = BitmapCreator.createBitmap(
                    width,
                    height,
                    Bitmap.Config.ALPHA_8,
                    WideColorGamutManager.isP3File(bitmapPath)
                )
                // The file must hold at least width times height bytes; exceptions here are not
                // caught and reach the caller.
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(byteArray))
                Log.i(TAG, "getCachedAlphaDepth: end $bitmap")
                bitmap
            }
        }
    }
}

private const val TAG = "GLRenderHelper"
