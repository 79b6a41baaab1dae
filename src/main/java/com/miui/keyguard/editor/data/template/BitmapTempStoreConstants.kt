/*
 * Empty holder object; it declares no members at all.
 */
package com.miui.keyguard.editor.data.template

object BitmapTempStoreConstants {

}
