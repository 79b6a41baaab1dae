/*
 * Builds a new BaseItemViewFactoryImpl for the context and runs initBaseItemCache on it again.
 */
package com.miui.keyguard.editor.homepage

import android.content.Context
import com.miui.keyguard.editor.homepage.view.generator.BaseItemViewFactoryImpl

fun reloadAllDataItemCache(context: Context) {
    BaseItemViewFactoryImpl(context).initBaseItemCache()
}
