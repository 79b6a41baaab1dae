/*
 * Starts the editor's screens from any context. Activity launches go through startEditor. It tags
 * the intent with the caller's package and adds NEW_TASK when the context is not an activity. If
 * the launch fails, it logs the error instead of throwing. The other helpers walk ContextWrapper
 * chains to find the activity underneath, either to check that it is still usable or to open the
 * wallpaper picker.
 */
package com.miui.keyguard.editor.settings.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.util.Log
import com.miui.keyguard.editor.CommonEditorActivity
import com.miui.keyguard.editor.EditorActivityForSettings
import com.miui.keyguard.editor.edit.base.WallpaperEditor

private const val TAG = "Keyguard-Editor-Navigator"

/**
 * True when the context's activity is gone or going.
 */
fun Context.isActivityInvalid(): Boolean {
    // Unwraps ContextWrapper layers until it reaches an Activity or a context that is not a
    // wrapper.
    var context: Context? = this
    while (context is ContextWrapper && context !is Activity) {
        context = context.baseContext
    }
    // A context with no activity behind it, such as the application context, counts as valid.
    val activity = context as? Activity ?: return false
    return activity.isFinishing || activity.isDestroyed
}

private fun Context.startEditor(intent: Intent) {
    intent.putExtra("launched_from_package", packageName)
    if (this !is Activity) {
        // Starting an activity from a context that is not an activity requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        startActivity(intent)
    } catch (e: Exception) {
        // Launch failures are only logged, so callers get no signal that the screen did not open.
        Log.e(TAG, "start ${intent.component} failed", e)
    }
}

/**
 * Opens the template browser of the settings (its cross tower of floors).
 */
fun navigatorToFloorActivity(context: Context, version: Int) {
    // version is only logged; the intent does not carry it.
    Log.i(TAG, "navigatorToFloorActivity: version=$version")
    context.startEditor(Intent(context, EditorActivityForSettings::class.java))
}

/**
 * Opens the editor on a template: the current one ("@MINE", source -1) or a saved one.
 */
fun navigatorToCommonEditorActivity(context: Context, statusBarStyle: Int, configPath: String, templateSource: Long) {
    Log.i(TAG, "navigatorToCommonEditorActivity: $configPath $templateSource")
    context.startEditor(Intent(context, CommonEditorActivity::class.java).apply {
        action = "miui.keyguard.editor.common"
        putExtra("argConfigPath", configPath)
        // Sent as a Long extra, so the receiving side must read it as a long.
        putExtra("argTemplateSource", templateSource)
        putExtra("statusBarStyle", statusBarStyle)
    })
}

/**
 * Opens the theme manager's wallpaper picker to make a new template.
 */
fun navigatorToThemePicker(context: Context) {
    // The picker needs an activity. The wrapper chain is unwrapped as in isActivityInvalid, and
    // the call logs and returns if no activity is found.
    var c: Context? = context
    while (c is ContextWrapper && c !is Activity) {
        c = c.baseContext
    }
    val activity = c as? Activity
    if (activity == null) {
        Log.w(TAG, "navigatorToThemePicker: no activity for $context")
        return
    }
    try {
        WallpaperEditor.launchThemePicker(activity)
    } catch (e: Exception) {
        Log.e(TAG, "navigatorToThemePicker failed", e)
    }
}
