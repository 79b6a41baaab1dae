/*
 * Receives each download state with an int holding progress or 0.
 */
package com.miui.keyguard.editor.edit.base

interface DownloadButtonCallback {
    fun onChanged(state: Int, bundle: Int)
}
