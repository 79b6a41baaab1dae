package com.miui.keyguard.editor.track

/**
 * Declares no members, so there is nothing in it to reference.
 */
object TrackKeys {
}
