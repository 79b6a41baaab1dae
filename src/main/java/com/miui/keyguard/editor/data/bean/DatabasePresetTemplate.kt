package com.miui.keyguard.editor.data.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id is declared outside the constructor, so equals and copy ignore it.
 */
@Entity(tableName = "preset_templates")
data class DatabasePresetTemplate(
    val templateName: String? = null,
    val templateId: String? = null,
    val hideParam: Int = 0,
    val version: Int = PRESET_VERSION,
    val systemVersion: String?
) {
    /**
     * SQLite assigns the id of a row inserted with id 0.
     */
    @PrimaryKey(autoGenerate = true)
    var id = 0
}
