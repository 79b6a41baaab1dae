package com.miui.keyguard.editor.edit.base

/**
 * obj may be null; what it holds depends on type.
 */
interface FollowSystemListener {
    fun trigger(type: Int, obj: Any?)
}
