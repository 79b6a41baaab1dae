/*
 * Registers the single high-importance "ALR" alerts channel that notifications refer to by id.
 * Android accepts registering an existing channel again, so this can run more than once.
 */
package com.miui.performance.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.miui.performance.R

class NotificationChannels {
    companion object {
        fun createAll(context: Context) {
            val nm = context.getSystemService(NotificationManager::class.java)
            val ch = NotificationChannel("ALR",context.getString(R.string.notification_channel_alerts),NotificationManager.IMPORTANCE_HIGH)
            nm.createNotificationChannel(ch)
        }
    }
}
