/*
 * Passes dynamic switch statuses to the template view and decides whether a switch click is
 * allowed.
 */
package com.miui.keyguard.editor.edit.base

import com.miui.keyguard.editor.utils.ClickUtil
import java.lang.ref.WeakReference

open class DynamicButtonClickCallBack(val templateViewWeak: WeakReference<BaseTemplateView?>) {
    open fun onClick(status: Int) {
        templateViewWeak.get()?.updateVideoOrImageStatus(status)
    }

    fun allowToClickDynamicSwitchBtn(): Boolean {
        // Allowed unless the view reports false or the click is a fast double click; a collected
        // view counts as allowed, because null != false. Short-circuiting skips the double-click
        // check when the view disallows.
        return templateViewWeak.get()?.allowToClickDynamicSwitchBtn != false && !ClickUtil.isFastDoubleClick()
    }
}
