/*
 * Editors report each change through onEdited. getData returns null unless an implementer
 * overrides it, so callers must handle null.
 */
package com.miui.keyguard.editor.edit.base

/**
 * Receives the edits that an editor makes to a template (a type code and its value), and answers
 * the editors' questions about the template.
 */
interface EditCallback {
    fun onEdited(type: Int, value: Any?)

    fun getData(key: String, vararg params: Any?): Any? = null
}
