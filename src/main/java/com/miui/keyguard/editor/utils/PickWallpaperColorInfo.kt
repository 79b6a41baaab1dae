/*
 * Holds a template id, clock style and signature alignment, the last two defaulting to -1.
 */
package com.miui.keyguard.editor.utils

data class PickWallpaperColorInfo(val templateId: String? = null, var clockInfoStyle: Int? = -1,
                                  var signatureAlignment: Int? = -1)
