/*
 * One callback method, OnDismiss, with no arguments or result.
 */
package com.miui.keyguard.editor.view

/**
 * 定义底部弹出的对话框的关闭事件接口
 */
interface OnDismissListenerForBottomSheet {

    fun OnDismiss()
}
