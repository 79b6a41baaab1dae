/*
 * An empty object with no members, state or behaviour.
 */
package com.miui.keyguard.editor.edit.base

object SourceType
