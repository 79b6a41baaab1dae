/*
 * Declares an empty class with an empty companion object, a receiver that extension members can be
 * declared on.
 */
package com.miui.keyguard.editor.utils

class Action {
    companion object
}
