/*
 * Names three custom margin kinds: WIDTH, HEIGHT and ALL.
 */
package com.miui.keyguard.editor.edit.base

enum class CustomMarginType {
    WIDTH, HEIGHT, ALL
}
