/*
 * Holds a template id together with an optional weakly referenced clock view, doodle info and
 * signature info. The weak reference does not keep the clock view alive.
 */
package com.miui.keyguard.editor.view

import com.miui.clock.MiuiClockView
import com.miui.keyguard.editor.data.bean.DoodleInfo
import com.miui.lockscreeninfo.model.SignatureInfo

import java.lang.ref.WeakReference

class MiuiClockViewSafeHolder(
    val templateId: String?,
    val primaryClockView: WeakReference<MiuiClockView>? = null,
    val doodleInfo: DoodleInfo? = null,
    val signatureInfo: SignatureInfo? = null,
)
