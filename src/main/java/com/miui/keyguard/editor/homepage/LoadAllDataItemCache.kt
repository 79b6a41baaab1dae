/*
 * Builds a fresh BaseItemViewFactoryImpl for the context and runs initBaseItemCache on it.
 */
package com.miui.keyguard.editor.homepage

import android.content.Context
import com.miui.keyguard.editor.homepage.view.generator.BaseItemViewFactoryImpl

fun loadAllDataItemCache(context: Context) {
    BaseItemViewFactoryImpl(context).initBaseItemCache()
}
