/*
 * Declares an empty singleton object with no members in this package.
 */
package com.miui.keyguard.shortcuts

object MiuiShortcutPluginCallback
