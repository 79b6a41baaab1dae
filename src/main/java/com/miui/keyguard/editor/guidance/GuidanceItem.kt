/*
 * Pairs a Uri with a text string for one guidance page.
 */
package com.miui.keyguard.editor.guidance

import android.net.Uri

data class GuidanceItem(
    val uri: Uri,
    val text: String,
)
