/*
 * Declares an empty singleton object with no members.
 */
package com.miui.keyguard.editor.edit.base

object EventType
