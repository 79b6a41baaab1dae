/*
 * Declares an empty internal class with no members or behavior.
 */
package com.miui.keyguard.editor.edit.view

internal class ClassicTextStyleSelectorAdapterKt
