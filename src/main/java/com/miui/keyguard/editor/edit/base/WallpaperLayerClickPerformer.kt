/*
 * Declares WallpaperLayerClickPerformer, a class with no members or behaviour.
 */
package com.miui.keyguard.editor.edit.base

class WallpaperLayerClickPerformer {
}
