/*
 * Fades a regular-notification container out as an animated autoAlpha value rises. Each update
 * sets its alpha to one minus that value, and completion hides it with GONE.
 */
package com.miui.aod.doze

import android.view.View

import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

class FocusNotificationTransitionListener(
    val notification: MiuiFocusNotification
) :
    TransitionListener() {

    override fun onBegin(toTag: Any?) {
        super.onBegin(toTag)
    }

    override fun onUpdate(toTag: Any?, updateList: MutableCollection<UpdateInfo>?) {
        // For example, an autoAlpha of 0.25 gives the container an alpha of 0.75.
        val value = 1 - UpdateInfo.findByName(updateList, "autoAlpha").floatValue
        notification.regularNotificationContainer?.apply {
            alpha = value
        }
    }

    override fun onComplete(toTag: Any?) {
        notification.regularNotificationContainer?.apply {
            visibility = View.GONE
        }
    }
}
