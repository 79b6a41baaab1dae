/*
 * When run, signals a still-live layer that all transformers completed, unless its backup is
 * invalid.
 */
package com.miui.keyguard.editor.view

import java.lang.ref.WeakReference

class BackupRunnable(layer: LockScreenTransformerLayer) : Runnable {
    /**
     * Held weakly so this runnable never keeps the layer alive; once collected, run does nothing.
     */
    private val layerReference = WeakReference(layer)

    override fun run() {
        val layer = layerReference.get() ?: return
        if (layer.isBackupInvalid()) {
            return
        }
        layer.onAllTransformerCompleted()
    }
}
