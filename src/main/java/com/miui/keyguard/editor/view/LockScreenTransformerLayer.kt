package com.miui.keyguard.editor.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

val backupRunnable: (LockScreenTransformerLayer?) -> Unit = LockScreenTransformerLayerBackupRunnable
internal fun addTemplatePreviewView(underlay: android.widget.FrameLayout,
                                    clockView: View,
                                    outlineProvider: RoundOutlineProvider,
                                    removeOtherView: Boolean = true) {
    clockView.setTemplatePreviewRoundOutline(outlineProvider)
    if (removeOtherView) {
        // walk backwards so removals don't shift the children still to be checked
        var i = underlay.childCount - 1
        while (i >= 0) {
            val it = underlay.getChildAt(i)
            // we dont remove textview
            if (it !is TextView) {
                underlay.removeView(it)
            }
            i--
        }
    }
    // Index 0 places clockView behind the TextViews that were kept.
    underlay.addView(clockView, 0)
}

private fun View.setTemplatePreviewRoundOutline(outline: RoundOutlineProvider) {
    clipToOutline = true
    // This enlarges the radius to undo the shrink on the more scaled-down axis. With scaleX 0.5
    // and scaleY 0.8 the factor is max(2, 1.25) = 2, so radius 20 becomes 40. The passed provider
    // itself is changed.
    outline.radius *= (1f / scaleX).coerceAtLeast(1f / scaleY)
    outlineProvider = outline
}

private const val TAG = "Keyguard-Editor-LockScreenTransformerLayer"
const val EVENT_UNLOCK_ENTER = 1
const val EVENT_LOCKED_UNLOCK = 2
const val EVENT_LOCKED_ENTER = 3
const val EVENT_EXIT = 4
