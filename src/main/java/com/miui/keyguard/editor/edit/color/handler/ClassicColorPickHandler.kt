/*
 * Subclasses ColorPickHandler and overrides none of its color handling.
 */
package com.miui.keyguard.editor.edit.color.handler

class ClassicColorPickHandler protected constructor() : ColorPickHandler(null!!,null!!,null)
