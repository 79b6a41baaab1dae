/*
 * Upgrades a version 1 editor database to version 2. Room calls migrate when an opened database
 * reports version 1.
 */
package com.miui.keyguard.editor.data.db.migrations

import android.util.Log
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Version 2 keeps the template history in template_history_config; the table is created here for a
 * version 1 database that has none. MIGRATION.migration2_3 and later add the newer columns.
 */
class Migration1To2 : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        Log.i("EditorDatabase", "migrate: 1 to 2")
        // Creates only twelve of the columns that version 8 expects, so the later migrations must
        // add the other nine before validation passes.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `template_history_config` (`templateId` TEXT NOT NULL, `configUri` TEXT NOT NULL, `loadingColor` INTEGER NOT NULL, `smallScreenshotUri` TEXT, `largePortraitScreenshotUri` TEXT, `largeLandscapeScreenshotUri` TEXT, `isDualClock` INTEGER NOT NULL, `isThirdPartyWallpaper` INTEGER NOT NULL, `resourceType` TEXT NOT NULL, `originResourcePath` TEXT, `lastModifiedTime` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)"
        )
    }
}
