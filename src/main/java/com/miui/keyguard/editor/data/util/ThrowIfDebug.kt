/*
 * Logs the message, with false appended, at info level under the Editor tag.
 */
package com.miui.keyguard.editor.data.util

import android.util.Log

public fun throwIfDebug(message: String?) {
    Log.i("Editor", "ThrowIfDebug: ${message}false")
}
