package com.miui.keyguard.editor.homepage.util

/**
 * File-level log tag, shared by the log calls of this package that use TAG.
 */
internal const val TAG: String = "Keyguard-Editor-TransformerController"
