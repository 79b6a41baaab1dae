/*
 * In lock task mode, back navigation goes to the callback's superHandleOnBackPressed; otherwise
 * the hosting activity finishes, but only if it is an EditorActivity.
 */
package com.miui.keyguard.editor.edit

import com.miui.keyguard.editor.EditorActivity

internal suspend fun handleNavigationAction(fragment: EditFragment) {
    if (fragment.isInLockMode()) {
        (fragment.onBackPressedCallback as EditFragment.BackPressedCallback).superHandleOnBackPressed()
    } else {
        (fragment.activity as? EditorActivity)?.finishActivity()
    }
}
