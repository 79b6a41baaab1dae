package com.miui.keyguard.editor.data.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id is declared outside the constructor, so equals and copy ignore it.
 */
@Entity
data class DatabasePresetTemplate(
    val templateName: String? = null,
    val templateId: String? = null,
    val hideParam: Int = 0,
    val version: Int = PRESET_VERSION,
    val systemVersion: String?
) {
    /**
     * There is no autoGenerate, so each row needs its own id before insert.
     */
    @PrimaryKey
    var id = 0
}
