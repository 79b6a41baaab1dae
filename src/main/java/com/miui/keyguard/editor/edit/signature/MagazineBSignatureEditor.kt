/*
 * Builds a signature editor for the magazine B template view from the SignatureInfo text, passing
 * null and 0 for the alignment label and value.
 */
package com.miui.keyguard.editor.edit.signature

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.magazineclock.MagazineBTemplateView
import com.miui.lockscreeninfo.model.SignatureInfo

class MagazineBSignatureEditor(templateView: MagazineBTemplateView, signatureInfo: SignatureInfo) :
    SignatureEditor(
        templateView,
        templateView,
        R.string.kg_classic_signature_label,
        signatureInfo.content,
        null,
        0
    ) {
}
