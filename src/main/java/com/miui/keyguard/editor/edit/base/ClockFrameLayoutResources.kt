/*
 * Groups five private Int values for a clock frame's width, height and margins.
 */
package com.miui.keyguard.editor.edit.base

data class ClockFrameLayoutResources(
    private var widthRes: Int,
    private var heightRes: Int,
    private var marginTopRes: Int,
    private var marginStartRes: Int,
    private var marginEndRes: Int,
)
