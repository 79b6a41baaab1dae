/*
 * Passes a download button status to the template view and ignores it once the view is collected.
 */
package com.miui.keyguard.editor.edit.base

import java.lang.ref.WeakReference

open class DownloadButtonClickCallBack(private val templateViewWeak: WeakReference<BaseTemplateView?>) {
    open fun onClick(status: Int) {
        templateViewWeak.get()?.updateDownloadStatus(status)
    }
}
