package com.miui.keyguard.editor.data.bean

private const val TAG = "TemplateConfig"

/**
 * Top-level constants compile to static fields of TemplateConfigKt for Java callers.
 */
const val OS2_VERSION = 2

const val OS3_VERSION = 3
