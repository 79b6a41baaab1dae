/*
 * Two dialog kinds, AOD and MIUIHOME, for callers to choose between.
 */
package com.miui.keyguard.editor.view

enum class DialogType {
    TYPE_AOD, TYPE_MIUIHOME
}
