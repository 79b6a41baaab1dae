/*
 * Posts or clears one ongoing memory-leak notification on the "ALR" channel, using the context
 * from PerformanceTools. The companion's init creates the channel the first time the companion is
 * used, before any alert is posted.
 */
package com.miui.performance.util

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.miui.performance.PerformanceTools
import com.miui.performance.R

class Notifications {

    companion object {
        private val context: Context
            get() = PerformanceTools.context

        init {
            NotificationChannels.createAll(context)
        }

        fun alertLeak(count: Int) {
            val nmgr = context.getSystemService(NotificationManager::class.java)
            // The drawable id also serves as the notification id, so each positive count replaces
            // the same notification, and a count of zero or less cancels it.
            if (count > 0) {
                nmgr.notify(
                    R.drawable.ic_memory,
                    Notification.Builder(context, "ALR")
                        .setSmallIcon(R.drawable.ic_memory)
                        .setOngoing(true).setContentTitle(context.getString(R.string.memory_leak))
                        .setContentText(context.getString(R.string.garbage_count, count))
                        .build()
                )
            } else {
                nmgr.cancel(R.drawable.ic_memory)
            }
        }

    }
}
