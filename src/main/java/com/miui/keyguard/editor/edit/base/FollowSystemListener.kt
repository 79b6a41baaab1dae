package com.miui.keyguard.editor.edit.base

/**
 * data may be null; what it holds depends on type.
 */
interface FollowSystemListener {
    fun trigger(type: Int, data: Any?)
}
