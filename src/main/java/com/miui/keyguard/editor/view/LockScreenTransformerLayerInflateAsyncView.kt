/*
 * Inflates the transformer layout with this layer supplying the layout params, but without
 * attaching it. The caller must add the returned view itself.
 */
package com.miui.keyguard.editor.view

import android.view.LayoutInflater
import android.view.View

import com.miui.keyguard.editor.R

internal fun LockScreenTransformerLayer.inflateAsyncView(): View {
    val inflate: View = LayoutInflater.from(context)
        .inflate(
            R.layout.kg_layer_lockscreen_transformer,
            this,
            false
        )
    return inflate
}
