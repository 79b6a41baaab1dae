/*
 * Keeps default AccessibilityDelegate behavior; only this module can construct it.
 */
package com.miui.keyguard.editor.edit.base

import android.view.View

class WallpaperLayerAccessibilityDelegate internal constructor()
    : View.AccessibilityDelegate()
