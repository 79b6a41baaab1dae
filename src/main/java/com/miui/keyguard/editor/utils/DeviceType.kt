/*
 * Lists the three device kinds: phone, pad and fold.
 */
package com.miui.keyguard.editor.utils

enum class DeviceType {
    PHONE,
    PAD,
    FOLD
}
