package com.miui.keyguard.editor.utils

import android.content.Context

import miuix.util.Log

/**
 * Every call writes to the async file log. Logcat output is added only when showLogcat is true,
 * which defaults to false.
 */
object Logger {

    /**
     * Show VERBOSE log message
     *
     * @param context Context
     * @param tag     tag
     * @param msg     message
     */
    fun v(context: Context, tag: String, msg: String, showLogcat: Boolean = false) {
        // Logcat is written first, so with showLogcat true the same message goes to both sinks.
        if (showLogcat) {
            Log.getLogcatLogger().verbose(tag, msg)
        }
        Log.getAsyncFileLogger(context).verbose(tag, msg)
    }

    /**
     * show DEBUG log message
     *
     * @param context Context
     * @param tag     tag
     * @param msg     message
     */
    fun d(context: Context, tag: String, msg: String, showLogcat: Boolean = false) {
        if (showLogcat) {
            Log.getLogcatLogger().debug(tag, msg)
        }
        Log.getAsyncFileLogger(context).debug(tag, msg)
    }

    /**
     * show INFO log message
     *
     * @param context Context
     * @param tag     tag
     * @param msg     message
     */
    fun i(context: Context, tag: String, msg: String, showLogcat: Boolean = false) {
        if (showLogcat) {
            Log.getLogcatLogger().info(tag, msg)
        }
        Log.getAsyncFileLogger(context).info(tag, msg)
    }

    /**
     * show WARN log message
     *
     * @param context Context
     * @param tag     tag
     * @param msg     message
     */
    fun w(context: Context, tag: String, msg: String, showLogcat: Boolean = false) {
        if (showLogcat) {
            Log.getLogcatLogger().warn(tag, msg)
        }
        Log.getAsyncFileLogger(context).warn(tag, msg)
    }

    /**
     * show ERROR log message
     *
     * @param context Context
     * @param tag     tag
     * @param msg     message
     */
    fun e(context: Context, tag: String, msg: String, showLogcat: Boolean = false) {
        if (showLogcat) {
            Log.getLogcatLogger().error(tag, msg)
        }
        Log.getAsyncFileLogger(context).error(tag, msg)
    }

}
