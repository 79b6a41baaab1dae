package com.miui.keyguard.editor.data.template

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Log
import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig
import com.miui.keyguard.editor.data.db.TemplateHistoryDao
import com.miui.keyguard.editor.homepage.model.CrossListPreloader
import com.miui.keyguard.editor.utils.FileUtil
import kotlinx.coroutines.sync.Mutex

class TemplateApiImpl : TemplateApi {

    private val context: Context
    private val templateDao: TemplateHistoryDao
    private val filePathGenerator: TemplateFilePathGenerator
    private val mutex: Mutex
    private val wallpaperChangedCallback: Lazy<WallpaperManager.OnColorsChangedListener>
    private var enableGetCurrentLockWallpaperFromWM = false
    private var thirdPartyWallpaperServicePreview: Bitmap? = null

    private var isDarkWallpaper = false
    private var localDarkenWallpaperValid = false
    private var currentTemplateDualClock = false
    private var currentTemplateLoadingColor = Color.TRANSPARENT
    @Volatile
    private var canDeleteWhenApplying = false

    companion object {
        @Volatile
        private var waitFlushConfigForLockTransform: Boolean = false
        @Volatile
        private var configJsonForFlush: String? = null
    }

    override fun deleteHistoryTemplate(
        config: TemplateHistoryConfig,
        sendNotifyAllChangeBroadcast: Boolean,
        forceClearPreloadHistory: Boolean
    ): Boolean {
        Log.i("Keyguard-Editor-TemplateApiImpl", "deleteHistoryTemplate: $config")
        // The database row goes first, so if removing the folder below fails, files remain with no
        // row pointing to them.
        templateDao.delete(config)

        // Remove the stored files of this history template as well
        FileUtil.deleteFolder(filePathGenerator.generateHistoryTemplateDir(config.lastModifiedTime))

        if (forceClearPreloadHistory) {
            // With no preloader available, nothing is cleared and deletion still goes ahead.
            val crossListPreloader: CrossListPreloader? = EditorApplicationProxy.getCrossListPreloader()
            if (crossListPreloader != null) {
                Log.i("Keyguard-Editor-TemplateApiImpl", "deleteHistoryTemplate: clear preloader")
                // The returned templates are discarded; the call is made only so the preloader
                // drops its cached history entries.
                crossListPreloader.takeAllHistoryTemplates()
            }
        }

        if (sendNotifyAllChangeBroadcast) {
            // Lets observers of this URI refresh their history lists after the deletion.
            context.contentResolver.notifyChange(
                Uri.parse("content://miui.keyguard.editor.templatefileprovider/notify_delete_histories"),
                null,
                32768
            )
        }
        // Always reports success; failures of the delete steps are not reflected here.
        return true
    }
}
