/*
 * Shows, hides and checks the on-screen keyboard for a context. Methods that need a window first
 * find the activity behind the context. With no activity or no input method service, they do
 * nothing or return false.
 */
package com.miui.keyguard.editor.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    private fun imm(context: Context): InputMethodManager? =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    private fun activityOf(context: Context): Activity? {
        var c: Context? = context
        // The Activity check is inside the loop, so the walk stops at the first Activity in the
        // wrapper chain.
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    fun showSoftInput(context: Context, view: View) {
        // The view is focused first, because the input method attaches to the focused view.
        view.requestFocus()
        imm(context)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideSoftInput(context: Context) {
        // Returns silently when there is no activity or its window is not attached, which gives a
        // null token.
        val token = activityOf(context)?.window?.decorView?.windowToken ?: return
        imm(context)?.hideSoftInputFromWindow(token, 0)
    }

    /** Whether the input method window is showing over the context's activity. */
    fun keyboardIsShow(context: Context): Boolean =
        activityOf(context)?.window?.decorView?.rootWindowInsets?.isVisible(WindowInsets.Type.ime()) == true

    /** Whether a view of this process is connected to the input method and takes text. */
    fun isSoftwareKeyboardActive(context: Context): Boolean = imm(context)?.isAcceptingText == true
}
