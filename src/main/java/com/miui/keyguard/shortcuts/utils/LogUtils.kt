package com.miui.keyguard.shortcuts.utils

import android.util.Log

/**
 * MiuiShortcuts 模块日志封装。
 *
 * 说明：
 * 1. 统一所有日志前缀：`MiuiShortcut-<Tag>`，便于 logcat 过滤
 * 2. 支持传入 Throwable，以输出异常堆栈
 * 3. 目前直接委托给 [Log]
 *
 * 使用示例：
 * ```
 * LogUtils.logW("Manager", "error: ${e.message}", e)
 * ```
 *
 * 注意：项目之后有任何日志需求请优先使用本工具，保持格式统一。
 */
object LogUtils {
    /**
     * Every level prefixes the tag with "MiuiShortcut-". A null throwable logs the message alone,
     * with no stack trace.
     */
    fun logD(tag: String, msg: String, tr: Throwable? = null) {
        Log.d("MiuiShortcut-$tag", msg, tr)
    }

    fun logI(tag: String, msg: String, tr: Throwable? = null) {
        Log.i("MiuiShortcut-$tag", msg, tr)
    }

    fun logW(tag: String, msg: String, tr: Throwable? = null) {
        Log.w("MiuiShortcut-$tag", msg, tr)
    }

    fun logE(tag: String, msg: String, tr: Throwable? = null) {
        Log.e("MiuiShortcut-$tag", msg, tr)
    }
}
