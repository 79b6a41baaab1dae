/*
 * Builds a signature editor for the magazine A template view, passing that view twice along with
 * the SignatureInfo text and alignment and their label strings.
 */
package com.miui.keyguard.editor.edit.signature

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.magazineclock.MagazineATemplateView
import com.miui.lockscreeninfo.model.SignatureInfo

class MagazineASignatureEditor(templateView: MagazineATemplateView, signatureInfo: SignatureInfo) :
    SignatureEditor(
        templateView,
        templateView,
        R.string.kg_classic_signature_label,
        signatureInfo.content,
        R.string.kg_classic_align_label,
        signatureInfo.alignment
    ) {
}
