/*
 * Immutable holder for two notification counts and a maximum size.
 */
package com.miui.aod.notification

data class NotificationMetaData(
        val notificationSize: Int,
        val focusNotificationSize: Int,
        val maxSize: Int
){
}
