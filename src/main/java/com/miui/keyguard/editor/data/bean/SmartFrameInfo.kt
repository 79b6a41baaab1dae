/*
 * Holds a smart frame's solid color, auto-color flag and shape, all required.
 */
package com.miui.keyguard.editor.data.bean

data class SmartFrameInfo(var solidColor: Int, var isAutoSolidColor : Boolean, var shape: Int)
