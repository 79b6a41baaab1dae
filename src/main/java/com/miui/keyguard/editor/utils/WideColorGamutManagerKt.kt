/*
 * Declares an empty class with no members, state or behavior.
 */
package com.miui.keyguard.editor.utils

class WideColorGamutManagerKt
