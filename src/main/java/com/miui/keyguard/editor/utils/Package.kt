/*
 * Class with no members apart from an empty companion object, usable as a receiver for companion
 * extensions.
 */
package com.miui.keyguard.editor.utils

class Package {
    companion object
}
