/*
 * Declares a singleton object that has no members.
 */
package com.miui.keyguard.editor.utils

object VersionUtil
