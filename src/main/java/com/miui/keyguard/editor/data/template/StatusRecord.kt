/*
 * Holds three optional status values; the record counts as empty only when all three are null, and
 * only hierarchyStatus can change after creation.
 */
package com.miui.keyguard.editor.data.template

data class StatusRecord(var hierarchyStatus: Int? = null, val magicType: Int? = null, val matteStatus: Int? = null) {
    val isEmpty: Boolean
        get() = hierarchyStatus == null && magicType == null && matteStatus == null

    val isNotEmpty: Boolean
        get() = !isEmpty
}
