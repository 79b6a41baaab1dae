/*
 * Room data access for template_history_config: list queries sorted newest first by
 * lastUpdateTime, filters by templateVersion, lookup of the row flagged isCurrent, and deletions.
 * deleteAndUpdate runs deleteCurrent and then addOrReplace inside one transaction, so the flag
 * reset and the write are committed together or not at all.
 */
package com.miui.keyguard.editor.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig

@Dao
interface TemplateHistoryDao {

    @Query("SELECT * FROM template_history_config order by lastUpdateTime desc")
    fun queryAll(): List<TemplateHistoryConfig>

    /**
     * Uses the same ordering as queryAll but keeps only rows below templateVersion 4; a row at
     * version 5 appears in invalidList but not here.
     */
    @Query("select * from template_history_config where templateVersion < 4 order by lastUpdateTime desc")
    fun queryAllSupport(): List<TemplateHistoryConfig>

    @get:Query("select * from template_history_config where templateVersion < 6 order by lastUpdateTime desc")
    val invalidList: List<TemplateHistoryConfig>

    /**
     * 获取历史总数
     */
    @get:Query("select count(*) from template_history_config")
    val historyCount: Int

    /**
     * 按 id 查询历史记录.
     */
    @Query("select * from template_history_config where id = :id")
    fun query(id: Long): TemplateHistoryConfig

    /**
     * 获取当前的历史记录.
     */
    @get:Query("select * from template_history_config where isCurrent = 1 limit 1")
    val current: TemplateHistoryConfig?

    /**
     * 获取最久历的历史记录.
     */
    @Query("select * from template_history_config where isFavorite = 0 and isCurrent = 0 order by lastUpdateTime limit 0, :count")
    fun getOldestHistory(count: Int): List<TemplateHistoryConfig>?

    @Query("delete from template_history_config where templateVersion < 6")
    fun deleteInValid()

    /**
     * 添加模板历史
     * @param config
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addOrReplace(config: TemplateHistoryConfig?)

    /**
     * 取消当前标记后添加模板历史
     * @param config
     */
    @Transaction
    fun deleteAndUpdate(config: TemplateHistoryConfig) {
        // The flag is cleared first, so a config saved with isCurrent 1 ends as the only flagged
        // row; REPLACE removes any row that shares its primary key before inserting.
        deleteCurrent()
        addOrReplace(config)
    }

    /**
     * 删除模板历史
     * @param config
     */
    @Delete
    fun delete(config: TemplateHistoryConfig?)

    /**
     * 删除模板历史
     * @param id
     */
    @Query("delete from template_history_config where id = :id")
    fun delete(id: Long)

    /**
     * Rows are kept and only the flag drops to 0, so current returns null until a row is flagged
     * again.
     */
    @Query("update template_history_config set isCurrent = 0 where isCurrent = 1")
    fun deleteCurrent()

    /**
     * 删除所有未收藏的历史
     */
    @Query("DELETE FROM template_history_config where isFavorite = 0")
    fun clear()


}
