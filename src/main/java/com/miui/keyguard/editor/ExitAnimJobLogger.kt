/*
 * Completion handler for the exit animation job; it logs the cause, the cause's own cause and its
 * message.
 */
package com.miui.keyguard.editor

import android.util.Log

val ExitAnimJobLogger = { cause: Throwable? ->
    Log.d(
        "Keyguard-Editor-EditorActivity",
        "exit anim job finish: $cause ${cause?.cause} ${cause?.message}"
    )
}
