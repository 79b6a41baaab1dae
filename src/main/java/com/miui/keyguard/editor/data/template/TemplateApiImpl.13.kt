package com.miui.keyguard.editor.data.template

import android.app.Application
import android.content.Context
import android.provider.Settings
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.guidance.UserGuidance
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.SystemEditor

class TemplateApiImpl(
    private val context: Context,
    private val filePathGenerator: TemplateFilePathGenerator,
) : TemplateApi {
    companion object {
        private const val TAG = "Keyguard-Editor-TemplateApiImpl"
    }
    
    /**
     * Only reads the setting when the OS version is 2 or higher; a missing setting defaults to 1,
     * so it counts as the default theme.
     */
    private val isDefaultTheme: Boolean
        get() = SystemEditor.osVersion >= 2 && Settings.Secure.getInt(
            context.contentResolver, "isDefaultTheme", 1
        ) == 1
    
    /**
     * Returns true when the current template was cleared or the depth crop was dropped, false when
     * the config is left untouched.
     */
    private fun CommonConfig.deleteCurrentIfDefault(): Boolean {
        return if (isDefaultConfig(this) && isDefaultTheme) {
            runCatching {
                Log.w(TAG, "deleteCurrentIfDefault begin")
                FileUtil.deleteFolder(filePathGenerator.generateCurrentTemplateFolder())
                FileUtil.delete(
                    filePathGenerator.generateCurrentTemplateFilePath(
                        TemplateFilePathGenerator.TemplateFileType.CROP_SUBJECT
                    )
                )
            }.onFailure {
                Log.w(TAG, "deleteCurrentIfDefault: ", it)
            }
            // Still true if a deletion threw, because the failure is only logged.
            true
        } else {
            if (UserGuidance.isNewUser(context) && (MagicType.isDepth(lockscreenInfo.wallpaperInfo?.magicType) || MagicType.isDepthVideo(lockscreenInfo.wallpaperInfo?.magicType))) {
                val current = filePathGenerator.generateCurrentTemplateFolder()
                // A depth wallpaper without a current template folder, last written by this process:
                // drop the stale subject crop and fall back to a plain wallpaper
                if (!FileUtil.isFileExist(current) && lastUpdate == Application.getProcessName()) {
                    FileUtil.delete(
                        filePathGenerator.generateCurrentTemplateFilePath(
                            TemplateFilePathGenerator.TemplateFileType.CROP_SUBJECT
                        )
                    )
                    // Changes the receiver in place, so the caller keeps using this config as a
                    // plain wallpaper.
                    lockscreenInfo.wallpaperInfo?.magicType = 0
                    Log.i(TAG, "deleteCurrentIfDefault: delete CROP_SUBJECT")
                    return true
                }
            }
            false
        }
    }
    
    /**
     * Also true when both wallpaper infos or sources are null, since null equals null.
     */
    private fun CommonConfig.isInvalidConfig(): Boolean {
        return lockscreenInfo.wallpaperInfo?.source == homeInfo.wallpaperInfo?.source
    }
    
}
