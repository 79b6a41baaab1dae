/*
 * Names the fragment that hosts a template, each with its own flag bit.
 */
package com.miui.keyguard.editor.base

sealed class TemplateEnvironment(private val flag: Int) {
    data object MainFragmentEnvironment : TemplateEnvironment(0x1)

    data object EditFragmentEnvironment : TemplateEnvironment(0x2)
}
