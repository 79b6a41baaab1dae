/*
 * Base type for editors that keeps the EditCallback it is given visible to subclasses.
 */
package com.miui.keyguard.editor.edit.base

abstract class AbstractEditor(protected val editCallback: EditCallback)
