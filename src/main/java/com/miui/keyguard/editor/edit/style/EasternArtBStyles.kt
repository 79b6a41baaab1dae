/*
 * Lists the Eastern Art B style values shown by its picker, in order.
 */
@file:JvmName("EasternArtBStyleEditorKt")

package com.miui.keyguard.editor.edit.style

val EASTERN_ART_B_STYLE_LIST = listOf(
    1,
    2,
)
