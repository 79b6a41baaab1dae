package com.miui.keyguard.editor.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.miui.keyguard.editor.data.bean.DatabasePresetTemplate

@Dao
interface PresetTemplateDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(templates: List<DatabasePresetTemplate>)

    @Query("DELETE FROM preset_templates")
    fun deleteAllData(): Int

    @Query("SELECT count(*) FROM preset_templates")
    fun count(): Int

    /**
     * @param templateId 主题ID
     * @return: true: 本地版本 < 开机表中本地的版本 ; false: 本地版本 &gt;= 开机表中本地的版本
     * */
    @Query("select (version < 7) from preset_templates where templateId = :templateId")
    fun needUpdate(templateId: String): Boolean

    /**
     * True when the table was filled for this system version; false when it is empty (first start)
     * or was filled for another one.
     */
    @Query("select exists(select * from preset_templates where systemVersion = :systemVersion)")
    fun isFilledFor(systemVersion: String): Boolean

    /**
     * True when the stored version is below 4.
     */
    @Query("select (version < 4) from preset_templates where templateId = :templateId")
    fun support(templateId: String): Boolean

    /**
     * Replaces the whole table; an empty list leaves it empty, and of templates sharing a primary
     * key only the last is kept.
     */
    fun updateAll(templates: List<DatabasePresetTemplate>) {
        deleteAllData()
        insertAll(templates)
    }
}
