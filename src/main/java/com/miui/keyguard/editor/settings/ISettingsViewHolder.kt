/*
 * Exposes a holder's lock and home preview views and its own item view; both dark-colour flags
 * default to false.
 */
package com.miui.keyguard.editor.settings

import android.view.View

interface ISettingsViewHolder {
    val lockTemplateView: View?
    val homeTemplateView: View?
    val selfItemView: View?
    val isHomeDarkColor: Boolean
        get() = false
    val isLockDarkColor: Boolean
        get() = false
}
