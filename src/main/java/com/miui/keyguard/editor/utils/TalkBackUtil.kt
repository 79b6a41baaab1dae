/*
 * Decides whether a screen reader is on from an accessibility manager that may be null, and a null
 * manager counts as off.
 */
package com.miui.keyguard.editor.utils

import android.view.accessibility.AccessibilityManager

object TalkBackUtil {
    /** TalkBack counts as on when accessibility and touch exploration are both enabled. */
    fun isTalkBackEnabled(am: AccessibilityManager?): Boolean =
        am != null && am.isEnabled && am.isTouchExplorationEnabled
}
