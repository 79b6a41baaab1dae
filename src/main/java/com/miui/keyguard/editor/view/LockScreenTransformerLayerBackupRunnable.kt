/*
 * Fallback step behind backupRunnable: calls onAllTransformerCompleted on the layer unless the
 * layer is null or its backup has been invalidated.
 */
package com.miui.keyguard.editor.view

internal object LockScreenTransformerLayerBackupRunnable : (LockScreenTransformerLayer?) -> Unit {
    override fun invoke(lockScreenTransformerLayer: LockScreenTransformerLayer?) {
        if (lockScreenTransformerLayer == null || lockScreenTransformerLayer.isBackupInvalid) {
            return
        }
        lockScreenTransformerLayer.onAllTransformerCompleted()
    }
}
