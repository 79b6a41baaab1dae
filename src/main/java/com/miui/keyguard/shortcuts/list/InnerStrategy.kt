/*
 * Adjusts the ActionBar config produced by the common strategy: on large screens the expand state
 * is forced to 0 and resizing is turned off, and elsewhere the base config is returned unchanged.
 */
package com.miui.keyguard.shortcuts.list

import android.content.Context
import com.miui.keyguard.shortcuts.utils.ViewUtils
import miuix.appcompat.app.ActionBar
import miuix.appcompat.app.strategy.ActionBarConfig
import miuix.appcompat.app.strategy.ActionBarSpec
import miuix.appcompat.app.strategy.CommonActionBarStrategy

/**
 * 大屏下固定 ActionBar 的展开状态，并禁止缩放
 */
class InnerStrategy(val context: Context) : CommonActionBarStrategy() {
    override fun config(actionBar: ActionBar, actionBarSpec: ActionBarSpec): ActionBarConfig {
        // Start from the base config so only these two fields can differ from it.
        val config = super.config(actionBar, actionBarSpec)
        if (ViewUtils.isLargeScreen) {
            config.expandState = 0
            // 不支持缩放
            config.resizable = false
        }
        return config
    }
}
