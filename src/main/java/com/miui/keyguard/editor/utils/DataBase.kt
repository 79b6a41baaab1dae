package com.miui.keyguard.editor.utils

/**
 * An empty class whose empty companion object gives extension functions a receiver to attach to.
 */
class DataBase {
    companion object
}
