/*
 * Holds guidance flags: a new-user flag in shared preferences, a system setting recording that the
 * editor was opened from System UI, and an exit-animation flag driven by transformer events.
 */
package com.miui.keyguard.editor.guidance

import android.content.Context
import android.provider.Settings

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.SharedPreferencesUtil
import com.miui.keyguard.editor.utils.task.Task
import com.miui.keyguard.editor.view.EVENT_EXIT
import com.miui.keyguard.editor.view.TransformerEventListener

object UserGuidance: TransformerEventListener {
    private val texts = intArrayOf(R.string.kg_guidance_dialog_tip_browse_more, R.string.kg_guidance_dialog_tip_customize)
    private var isEditorStartPerformExitAnim: Boolean = false

    fun isNewUser(context: Context): Boolean {
        // Defaults to true, so a user counts as new until markNotNewUser stores false.
        return SharedPreferencesUtil.getBoolean(context, "is_new_user", true)
    }

    fun markNotNewUser(context: Context) {
        SharedPreferencesUtil.setBoolean(context, "is_new_user", false)
    }

    fun saveCalledFromSystemUI(context: Context) {
        Task.run {
            // An absent setting reads as 0, so the value 1 is written only once. Later calls read
            // 1 and skip the write.
            if (Settings.System.getInt(
                    context.contentResolver,
                    "is_lock_edit_called_from_system_ui_key",
                    0
                ) == 0
            ) {
                Settings.System.putInt(
                    context.contentResolver,
                    "is_lock_edit_called_from_system_ui_key",
                    1
                )
            }
        }
    }

    override fun onTransformerBegin(transformerType: Int) {
        // Only EVENT_EXIT (4) sets the flag; any other type clears it.
        isEditorStartPerformExitAnim = transformerType == EVENT_EXIT
    }

    override fun onTransformerFinished(transformerType: Int, isReversed: Boolean) {

    }
}
