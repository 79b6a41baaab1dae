/*
 * A no-argument callback that, when invoked, passes its stored segment info to the view's
 * onHierarchySelected with true as the second argument.
 */
package com.miui.keyguard.editor.edit.base

import com.miui.keyguard.editor.utils.segment.SegmentInfo

internal class SelectSubjectHierarchy(
    private val view: EffectsTemplateView,
    private val subjectInfo: SegmentInfo
) : Function0<Unit> {
    override fun invoke() {
        view.onHierarchySelected(subjectInfo, true)
    }
}
