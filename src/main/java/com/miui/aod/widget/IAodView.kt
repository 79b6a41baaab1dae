/*
 * Contract for an AOD view that exposes its notification data and binds an icon container.
 */
package com.miui.aod.widget

import android.widget.ImageView

interface IAodView {
    /** 获取通知数据入口 */
    val notificationDatas: List<*>

    /** 绑定通知栏滚动视图 */
    fun bindNotificationIconView(iconContainer: ImageView?, maxRetainedNotifications: Int)
}
