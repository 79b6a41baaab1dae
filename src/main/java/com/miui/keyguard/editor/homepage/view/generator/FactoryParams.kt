package com.miui.keyguard.editor.homepage.view.generator

/**
 * What a built view is for: a preset template (a plain preview) or one of the user's own (with
 * the home screen below).
 */
data class FactoryParams(val isPreset: Boolean)
