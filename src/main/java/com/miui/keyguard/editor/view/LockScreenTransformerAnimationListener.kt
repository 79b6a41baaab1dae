/*
 * Receives a callback when the enter or the exit transformer animation ends.
 */
package com.miui.keyguard.editor.view

interface LockScreenTransformerAnimationListener {
    fun onEnterLockScreenTransformerAnimationEnd()

    fun onExitLockScreenTransformerAnimationEnd()
}
