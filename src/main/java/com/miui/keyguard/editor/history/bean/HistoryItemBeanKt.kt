package com.miui.keyguard.editor.history.bean

/**
 * An item of this type shows a selection checkbox while the history list is being edited.
 */
const val TYPE_UNABLE = 2

const val STATE_APPLYING = 1 // 0: normal, 1: applying ,2:using

const val STATE_USING = 2
