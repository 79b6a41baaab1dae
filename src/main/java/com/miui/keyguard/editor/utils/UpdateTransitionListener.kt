/*
 * Extends DefaultTransitionListener, handing it callback. On each update it also forwards the
 * target state and the change list, cast unchecked to Any elements, to the optional
 * updateCallback.
 */
package com.miui.keyguard.editor.utils

import miuix.animation.listener.UpdateInfo

@Suppress("UNCHECKED_CAST")
class UpdateTransitionListener(
    private val callback: () -> Unit,
    private val updateCallback: ((Any?, Collection<Any?>?) -> Unit)? = null,
) : DefaultTransitionListener(callback) {

    override fun onUpdate(toState: Any?, changeList: Collection<UpdateInfo>?) {
        super.onUpdate(toState, changeList)
        updateCallback?.invoke(
            toState, changeList as Collection<Any?>?
        )
    }

}
