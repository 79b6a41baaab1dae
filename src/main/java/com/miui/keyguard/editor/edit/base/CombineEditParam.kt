/*
 * Holds CombineEditAdapter's inputs: a weak fragment reference, a screenSize replaced on screen
 * change, and the template config, data and source that binding page 0 requires non-null.
 */
package com.miui.keyguard.editor.edit.base

import android.graphics.Point
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.edit.EditFragment
import java.lang.ref.WeakReference

data class CombineEditParam(
        val editFragmentWeak: WeakReference<EditFragment>,
        private val touchManager: CombineSpringTouchManager,
        var screenSize: Point,
        var templateConfig: CommonConfig? = null,
        var templateData: EditFragment.TemplateData? = null,
        var templateSource: Long? = null,
)
