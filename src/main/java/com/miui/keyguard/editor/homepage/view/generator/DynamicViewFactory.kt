/*
 * Declares the single create method that each in-code view builder implements, plus a companion
 * helper that delegates to it.
 */
package com.miui.keyguard.editor.homepage.view.generator

import android.view.View

/**
 * Builds a part of the browser in code instead of inflating a layout.
 */
interface DynamicViewFactory {
    fun create(): View

    companion object {
        fun create(factory: DynamicViewFactory): View = factory.create()
    }
}
