/*
 * An empty interface that declares no methods for implementers.
 */
package com.miui.keyguard.editor.settings

interface TemplateApplyListener {
}
