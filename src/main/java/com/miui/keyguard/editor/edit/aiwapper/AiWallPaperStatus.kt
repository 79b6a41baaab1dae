/*
 * Holds three fixed lists of integer error codes. The remote disable list is a subset of the full
 * disable list, and code 1011 appears in all three lists.
 */
package com.miui.keyguard.editor.edit.aiwapper

object AiWallPaperStatus {
    val DISABLE_ERROR_CODE_ARRAY = intArrayOf(
        1016,
        1019,
        1011,
        1008,
        20010,
        20030,
        20040,
        40012,
        40013,
        1024
    )

    val DISABLE_ERROR_CODE_ARRAY_REMOTE = intArrayOf(
        1016,
        1019,
        1011,
        1008,
        1024
    )

    val NEED_ALTER_ERROR_CODE_ARRAY = intArrayOf(
        4600,
        1011
    )
}
