/*
 * Logs the end of an AI wallpaper generation and, whatever the outcome, asks the weakly held
 * template view, if it is still alive, to refresh its generate button.
 */
package com.miui.keyguard.editor.edit.aiwapper

import android.util.Log

import com.miui.keyguard.editor.edit.base.EffectsTemplateView

import java.lang.ref.WeakReference

class AIGenerateFinishCallback(private val templateWeak: WeakReference<EffectsTemplateView>) {

    fun generateFinish(success: Boolean) {
        Log.d("AIWallPaperManager", "AI生成任务完成 - success:$success:")
        templateWeak.get()?.updateAiGenerateBtnStatus()
    }

}
