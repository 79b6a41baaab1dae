/*
 * Declares the template backup and restore operations and hands out one shared implementation per
 * process, built lazily from the application context. Callers get it through getInstance, and the
 * interface describes what a backup agent can ask for.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.os.ParcelFileDescriptor
import miui.app.backup.FullBackupAgent

interface TemplateBackupApi {
    /**
     * 获取备份设置
     */
    fun getBackupSettings(): SystemParams

    val backupZipFilePath: String

    val oldBackupZipFilePath: String

    /**
     * 解压备份设置
     */
    fun unzipSettingBackupFile(pfd: ParcelFileDescriptor, backupFilePath: String)

    fun backupAllTemplatesCompleted()

    fun backupAllTemplates(backupAgent: FullBackupAgent)

    fun tryRestoreAllTemplates(backupFilePath: String)

    fun deleteBackupZipFile(backupFilePath: String)

    companion object {
        @Volatile
        private var INSTANCE: TemplateBackupApi? = null


        fun getInstance(context: Context): TemplateBackupApi {
            // This is double-checked locking. The volatile read skips the lock once an instance
            // exists, and the second null check inside synchronized stops two racing threads from
            // each building one. Passing applicationContext keeps the singleton from retaining the
            // caller's context.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    val applicationContext = context.applicationContext
                    TemplateBackupApiImpl(applicationContext).also { INSTANCE = it }
                }
            }
        }
    }
}
