/*
 * Finds live bitmaps in debuggable builds by asking VMDebug for heap instances of ImageView, View,
 * BitmapShader and Bitmap, then reports them and saves large ones as PNG files. onCommand tunes
 * the oversize ratio and the size threshold, runs a background check for images larger than their
 * ImageView, or saves bitmaps into a named subdirectory. dump walks views, then shaders, then all
 * bitmaps, in that order. The shared bitmaps set records which bitmaps the earlier steps already
 * attributed, so the final step can list only the rest. Warnings gathered by the checks stay in
 * logs and are printed at the end of each dump.
 */
package com.miui.performance.monitor

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.miui.performance.PerformanceTools
import com.miui.performance.reflect.VMDebug
import com.miui.performance.util.ensureDirExists
import com.miui.performance.util.identity
import com.miui.performance.util.parseArgs
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.PrintWriter
import miui.os.Build

object BitmapMonitor : IMonitor {

    private val bitmapDir
        get() = PerformanceTools.bitmapDir

    /**
     * Holds each distinct oversize warning once, in the order found, so repeated checks do not
     * repeat entries in the dump.
     */
    private val logs = ArrayList<String>()

    /**
     * Filled by dumpViewBitmapDrawableInfo and dumpBitmapShaderInfo during a dump and read by
     * dumpBitmapInfo. The insertion-ordered set keeps each bitmap only once even if several views
     * share it.
     */
    private val bitmaps: MutableSet<Bitmap> = LinkedHashSet()

    /**
     * A bitmap is oversize when either of its dimensions is larger than the matching view
     * dimension multiplied by this factor.
     */
    private var ratio: Float = 1.2f

    // Size in bytes above which a bitmap is saved to disk
    private var threshold: Int = 1024

    override fun onCommand(cmd: String) {
        // Every command is ignored outside debuggable builds.
        if (!Build.IS_DEBUGGABLE) return
        // The first argument picks the action and the second is its value. The value is read
        // without a length check, so each branch expects it to be present.
        val args = cmd.parseArgs()
        when (args[0]) {
            "bitmap" -> when (args[1]) {
                "check" -> PerformanceTools.doInBackground { checkImageView() }
                else -> {}
            }
            "bitmap.ratio" -> {
                ratio = args[1].toFloat()
            }
            "bitmap.dump" -> {
                val targetDir = File(bitmapDir, args[1]).apply { ensureDirExists() }
                dumpBitmapInfo(targetDir = targetDir)
            }
            "bitmap.threshold" -> {
                // The argument is multiplied by 1024, so "bitmap.threshold 200" sets the threshold
                // to 204800.
                threshold = args[1].toInt().times(1024)
            }
            else -> {}
        }
    }

    /**
     * Only ImageViews that are attached to a window and show a BitmapDrawable are checked.
     */
    private fun checkImageView() {
        val instances = VMDebug.getInstancesOfClasses(arrayOf(ImageView::class.java), true)
        if (instances.isNotEmpty()) {
            instances[0].forEach {
                if (it is ImageView && it.isAttachedToWindow && it.drawable is BitmapDrawable) {
                    val bitmapDrawable = (it.drawable) as BitmapDrawable
                    val bitmap = bitmapDrawable.bitmap
                    // With ratio 1.2 and a 500x500 view, a 1200x600 bitmap is flagged because 1200
                    // > 600, even though 600 ≤ 600.
                    if (bitmap.width > it.width * ratio || bitmap.height > it.height * ratio) {
                        val log = "${bitmap.identity()}(${bitmap.width},${bitmap.height}) > " +
                                "${it.identity(false)}(${it.width},${it.height})"
                        if (log !in logs) {
                            logs.add(log)
                            Log.d("BitmapMonitor", "Warning {$log}")
                        }
                        // The save is attempted for every flagged bitmap, including repeats, and
                        // saveBitmap2File skips files that already exist.
                        saveBitmap2File(bitmap, bitmapDir)
                    }
                }
            }
        }
    }

    override fun dump(descriptor: FileDescriptor?, pw: PrintWriter, ss: Array<String?>?) {
        if (!Build.IS_DEBUGGABLE) return
        // The set is cleared before and after each dump, so every report starts fresh and does not
        // keep bitmaps alive between dumps.
        bitmaps.clear()
        pw.println("<<BitmapMonitor>>")
        pw.println("----------------")
        dumpViewInfo(pw)
        pw.println("")
        dumpBitmapShaderInfo(pw)
        pw.println("")
        dumpBitmapInfo(pw)
        pw.println("")
        dumpLogs(pw)
        pw.println("")
        bitmaps.clear()
    }

    private fun dumpViewInfo(writer: PrintWriter) {
        val instances = VMDebug.getInstancesOfClasses(arrayOf(View::class.java), true)
        if (instances.isNotEmpty()) {
            instances[0].forEach {
                if (it is View) {
                    dumpViewBitmapDrawableInfo(it, writer)
                }
            }
        }
    }

    /**
     * Records an ImageView's bitmap drawable, or the bitmap layers of an adaptive icon, plus a
     * bitmap background. A view is printed only if one of these has a nonzero allocation size.
     */
    private fun dumpViewBitmapDrawableInfo(view: View, writer: PrintWriter) {
        var fgSize = 0
        var bgSize = 0
        var fgStr = ""
        var bgStr = ""
        if (view is ImageView && view.drawable is BitmapDrawable) {
            (view.drawable as BitmapDrawable).bitmap?.run {
                fgStr = identity()
                fgSize = allocationByteCount
                bitmaps.add(this)
            }
        } else if (view is ImageView && view.drawable is AdaptiveIconDrawable) {
            (view.drawable as AdaptiveIconDrawable).foreground?.let {
                (it as? BitmapDrawable)?.bitmap?.run {
                    fgStr = "${identity()} "
                    fgSize += allocationByteCount
                    bitmaps.add(this)
                }
            }
            (view.drawable as AdaptiveIconDrawable).background?.let {
                (it as? BitmapDrawable)?.bitmap?.run {
                    fgStr += "${identity()}"
                    fgSize += allocationByteCount
                    bitmaps.add(this)
                }
            }
        }
        if (view.background is BitmapDrawable) {
            (view.background as BitmapDrawable).bitmap?.run {
                bgStr = identity()
                bgSize = allocationByteCount
                bitmaps.add(this)
            }
        }
        if (fgSize > 0 || bgSize > 0) {
            writer.print(view.identity())
            if (fgSize > 0) {
                writer.print(" fg{$fgStr}")
            }
            if (bgSize > 0) {
                writer.print(" bg{$bgStr}")
            }
            writer.println("")
        }
    }

    private fun dumpBitmapShaderInfo(writer: PrintWriter) {
        val instances = VMDebug.getInstancesOfClasses(arrayOf(BitmapShader::class.java), true)
        if (instances.isNotEmpty()) {
            instances[0].forEach {
                if (it is BitmapShader) {
                    // Shader bitmaps join the attributed set, so dumpBitmapInfo does not list them
                    // again.
                    bitmaps.add(it.mBitmap)
                    writer.println("${it.nativeInstance}: ${(it.mBitmap).identity()}")
                }
            }
        }
    }

    /**
     * Called with no writer from the bitmap.dump command, it only saves bitmaps. At that point the
     * attributed set is empty.
     */
    private fun dumpBitmapInfo(writer: PrintWriter? = null, targetDir: File = bitmapDir) {
        val increment = arrayListOf<Bitmap>()
        val instances = VMDebug.getInstancesOfClasses(arrayOf(Bitmap::class.java), true)
        if (instances.isNotEmpty()) {
            instances[0].forEach {
                // Bitmaps whose native handle is not positive are skipped.
                if (it is Bitmap && it.nativeInstance > 0) {
                    if (it.allocationByteCount > threshold) {
                        saveBitmap2File(it, targetDir)
                    }
                    // Only bitmaps not already linked to a view or shader are listed, largest
                    // allocation first.
                    if (it !in bitmaps) {
                        increment.add(it)
                    }
                }
            }
            if (increment.isNotEmpty()) {
                if (increment.size > 1) {
                    increment.sortByDescending(Bitmap::getAllocationByteCount)
                }
                increment.forEach { writer?.println("${it.identity()}") }
            }
        }
        writer?.println("")
        // Counts the attributed bitmaps plus the unlisted live ones that were printed above.
        writer?.println("Bitmaps Total: ${bitmaps.size + increment.size} (${bitmaps.size}+,${increment.size}-)")
    }

    private fun saveBitmap2File(it: Bitmap, targetDir: File) {
        val file = File(targetDir, "${it.identity()}.png")
        // The existence check runs on the calling thread before the write is queued. Compression
        // to lossless PNG then runs in the background, and failures are only logged.
        if (!file.exists()) {
            PerformanceTools.doInBackground {
                try {
                    FileOutputStream(file).use { fos -> it.compress(Bitmap.CompressFormat.PNG, 100, fos) }
                } catch (e: Exception) {
                    Log.e("BitmapMonitor", "saveBitmap2File ${file.absolutePath}", e)
                }
            }
        }
    }

    private fun dumpLogs(writer: PrintWriter) {
        if (logs.isNotEmpty()) {
            writer.println("Warning big bitmap:")
            logs.forEach { writer.println(it) }
        }
    }
}
