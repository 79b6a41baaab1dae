/*
 * Encodes a bitmap to the target path as a suspend action that returns the encoder's success flag.
 * forceUsePNG wins over toWebp, and JPEG is used when neither flag is set.
 */
package com.miui.keyguard.editor.data.template

import android.graphics.Bitmap

import com.miui.keyguard.editor.utils.BitmapUtil

internal class BitmapCopyAction(
    private val forceUsePNG: Boolean,
    private val bitmap: Bitmap,
    private val target: String,
    private val toWebp: Boolean,
    private val forceSync: Boolean
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        return if (forceUsePNG) {
            BitmapUtil.toPNG(bitmap, target)
        } else {
            if (toWebp) {
                // forceSync reaches only the WebP encoder.
                BitmapUtil.toWebp(bitmap, target, forceSync)
            } else {
                BitmapUtil.toJPEG(bitmap, target)
            }
        }
    }
}
