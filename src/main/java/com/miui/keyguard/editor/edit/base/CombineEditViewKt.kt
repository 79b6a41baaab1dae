/*
 * Holds an empty class with no members or behavior.
 */
package com.miui.keyguard.editor.edit.base

class CombineEditViewKt
