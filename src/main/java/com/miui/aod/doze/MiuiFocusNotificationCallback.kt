/*
 * Declares an empty interface that MiuiFocusNotification implements alongside its other callbacks.
 */
package com.miui.aod.doze

@Deprecated("")
interface MiuiFocusNotificationCallback {

    companion object {}
}
