/*
 * Reads hidden fields of RemoteAnimationTarget and TaskInfo through Java reflection, making each
 * field accessible before reading it. Any failure is logged as a warning and replaced by a
 * fallback: an empty Rect for the bounds, and null for the task info and the component. Chaining
 * getRunningTaskInfoByReflection and then getRealActivityByReflection reaches the activity behind
 * an animation target.
 */
package com.miui.keyguard.shortcuts.utils

import android.app.ActivityManager
import android.app.TaskInfo
import android.content.ComponentName
import android.graphics.Rect
import android.view.RemoteAnimationTarget

fun RemoteAnimationTarget.getLocalBoundsByReflection(): Rect {
    try {
        val field = RemoteAnimationTarget::class.java.getDeclaredField("localBounds")
        field.isAccessible = true
        return field.get(this) as Rect
    } catch (e: Exception) {
        LogUtils.logW("RemoteAnimationTargetExt", "getLocalBoundsByReflection failed: ${e.message}")
        // An empty Rect has all edges at 0, so callers cannot tell a failed read from real
        // zero-sized bounds.
        return Rect()
    }
}

fun RemoteAnimationTarget.getRunningTaskInfoByReflection(): ActivityManager.RunningTaskInfo? {
    try {
        val field = RemoteAnimationTarget::class.java.getDeclaredField("taskInfo")
        field.isAccessible = true
        // A null field comes back as null. A value that is not a RunningTaskInfo throws
        // ClassCastException, and the catch below turns that into null.
        return field.get(this) as ActivityManager.RunningTaskInfo?
    } catch (e: Exception) {
        LogUtils.logW("RemoteAnimationTargetExt", "getRunningTaskInfoByReflection failed: ${e.message}")
        return null
    }
}

fun TaskInfo.getRealActivityByReflection(): ComponentName? {
    try {
        // getDeclaredField ignores inherited fields, so the lookup is done on TaskInfo itself.
        // Reading the field still works on a subclass instance such as RunningTaskInfo.
        val field = TaskInfo::class.java.getDeclaredField("realActivity")
        field.isAccessible = true
        return field.get(this) as ComponentName?
    } catch (e: Exception) {
        LogUtils.logW("RemoteAnimationTargetExt", "getRealActivityByReflection failed: ${e.message}")
        return null
    }
}
