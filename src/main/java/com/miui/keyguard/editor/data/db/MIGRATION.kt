/*
 * Upgrade steps from schema version 2 to 8, with one lazily created Room Migration per version
 * pair. Room picks the steps whose ranges chain from the stored version to 8 and runs them in
 * order, so a version 4 database runs 4→5 through 7→8. Every step only adds columns or creates a
 * table, so existing rows stay in place and take the column defaults.
 */
package com.miui.keyguard.editor.data.db

import android.util.Log
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object MIGRATION {
    // 为 template_history_config 新增列，并创建 preset_templates 表
    val migration2_3: Migration by lazy {
        object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i("editor", "migrate: 2 to 3")
                // SQLite needs a default when a NOT NULL column is added to a table that already
                // has rows; every existing row gets isCurrent 0, so right after this step no row
                // is current.
                db.execSQL("ALTER TABLE template_history_config ADD COLUMN isCurrent INTEGER not null default 0")
                db.execSQL("ALTER TABLE template_history_config ADD COLUMN templateName TEXT")
                // IF NOT EXISTS avoids failing when the table already exists; once 4→5 adds its
                // columns, the table must match DatabasePresetTemplate or Room rejects the schema on open.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `preset_templates` (`templateName` TEXT, `hideParam` INTEGER NOT NULL, `version` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)"
                )

            }
        }
    }

    val migration3_4: Migration by lazy {
        object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i("EditorDatabase", "migrate: 3 to 4")
                // The three screenshot URI columns are nullable and have no default, so each rows
                // from version 3 reads null for them.
                db.execSQL("ALTER TABLE template_history_config ADD COLUMN smallWallpaperScreenshotUri TEXT")
                db.execSQL("ALTER TABLE template_history_config ADD COLUMN largePortWallpaperScreenshotUri TEXT")
                db.execSQL("ALTER TABLE template_history_config ADD COLUMN largeLandWallpaperScreenshotUri TEXT")
            }
        }
    }

    val migration4_5: Migration by lazy {
        object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i("EditorDatabase", "migrate: 4 to 5")
                // Existing preset rows get 'UNDEFINE' in both columns, so isFilledFor in
                // PresetTemplateDao finds no row for any other system version until the table is
                // refilled.
                db.execSQL("ALTER TABLE preset_templates ADD COLUMN templateId TEXT DEFAULT 'UNDEFINE'")
                db.execSQL("ALTER TABLE preset_templates ADD COLUMN systemVersion TEXT DEFAULT 'UNDEFINE'")
            }
        }
    }

    val migration5_6: Migration by lazy {
        object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i("EditorDatabase", "migrate: 5 to 6")
                db.execSQL("ALTER TABLE template_history_config ADD COLUMN hideFlag INTEGER not null default 0")
            }
        }
    }

    val migration6_7: Migration by lazy {
        object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i("EditorDatabase", "migrate: 6 to 7")
                db.execSQL("ALTER TABLE template_history_config ADD COLUMN magicType INTEGER not null default 0")
            }
        }
    }

    val migration7_8: Migration by lazy {
        object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Log.i("EditorDatabase", "migrate: 7 to 8")
                // Like the other NOT NULL additions, both flags default to 0 for every history row
                // written before version 8.
                db.execSQL("ALTER TABLE template_history_config ADD COLUMN isDarkWallpaper INTEGER not null default 0")
                db.execSQL("ALTER TABLE template_history_config ADD COLUMN isAiGenerated INTEGER not null default 0")
            }
        }
    }
}
