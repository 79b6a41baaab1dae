/*
 * Declares a class whose companion object has no members.
 */
package com.miui.keyguard.shortcuts.view

class ViewBlurHelper {
    companion object {
    }
}
