/*
 * Holds the preset version constant, exposed to Java callers as DatabasePresetTemplateKt.
 */
@file:JvmName("DatabasePresetTemplateKt")

package com.miui.keyguard.editor.data.bean

const val PRESET_VERSION = 15
