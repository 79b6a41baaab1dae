/*
 * Room database at schema version 8 that holds the template history and preset template tables,
 * shared as one instance per process. getInstance builds it once with the chained upgrade steps
 * from Migration1To2 and MIGRATION. Callers reach the tables through the two DAO properties.
 */
package com.miui.keyguard.editor.data.db

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.miui.keyguard.editor.data.bean.DatabasePresetTemplate
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig
import com.miui.keyguard.editor.data.db.migrations.Migration1To2

@Database(
    entities = [
        TemplateHistoryConfig::class,
        DatabasePresetTemplate::class,
    ], version = 8
)
abstract class EditorDatabase : RoomDatabase() {
    abstract val templateHistoryDao: TemplateHistoryDao
    abstract val presetTemplateDao: PresetTemplateDao

    companion object {
        @Volatile
        private var instance: EditorDatabase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the database is built, and
         * the second check inside synchronized stops two threads from each building one; apply
         * stores the result before it is returned.
         */
        fun getInstance(context: Context) = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(
                context,
                EditorDatabase::class.java,
                "editor.db"
            )
                .addMigrations(
                    Migration1To2(),
                    MIGRATION.migration2_3,
                    MIGRATION.migration3_4,
                    MIGRATION.migration4_5,
                    MIGRATION.migration5_6,
                    MIGRATION.migration6_7,
                    MIGRATION.migration7_8,
                )
                .fallbackToDestructiveMigrationOnDowngrade()
                .addCallback(object : RoomDatabase.Callback() {
                    // Room calls this when it drops and recreates the tables instead of migrating
                    // them, so the stored history and presets are already gone at this point.
                    override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
                        Log.w("EditorDatabase", "Database downgrade detected ,database version is ${db.version}")
                    }
                })
                .fallbackToDestructiveMigration().build().apply { instance = this }
        }
    }
}
