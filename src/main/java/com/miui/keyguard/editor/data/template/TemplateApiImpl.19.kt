package com.miui.keyguard.editor.data.template

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.data.bean.TemplateItemConfig
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.SystemEditor
import com.miui.keyguard.editor.utils.TemplatePreviewImageComposer
import com.miui.keyguard.editor.utils.segment.getDefaultCoroutineScope
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TemplateApiImpl(val context: Context) : TemplateApi {

    companion object {
        /**
         * This value is part of every preview cache hash, so bumping it makes every old cached
         * preview go unused.
         */
        private const val KEY_PREVIEW_VERSION = 22
        private const val TAG = "Keyguard-Editor-TemplateApiImpl"

        /**
         * This is volatile so a value set on one thread is seen by the thread that flushes or
         * clears it.
         */
        @Volatile
        private var configJsonForFlush: String? = null

        /**
         * 设置是否等待缓存配置
         */
        @Volatile
        private var waitFlushConfigForLockTransform: Boolean = false

        /**
         * 设置是否等待刷新配置
         */
        @JvmStatic
        fun setWaitFlushConfig(wait: Boolean) {
            Log.d(TAG, "setWaitFlushConfig: wait=$wait")
            waitFlushConfigForLockTransform = wait
        }

        /**
         * 写入待刷新的配置，并重置等待状态
         */
        @JvmStatic
        fun flushConfigJson(context: Context) {
            // Writes only when a config is pending. The wait flag and the pending config are
            // cleared afterwards either way.
            configJsonForFlush?.let {
                TemplateApi.getInstance(context).writeTemplateInfo(it, "flush for transform")
            }
            setWaitFlushConfig(false)
            configJsonForFlush = null
        }

        @JvmStatic
        fun clearOldConfig() {
            Log.d(TAG, "clearOldConfig")
            configJsonForFlush = null
        }

        /**
         * 加载预设模版的缩略图以及配置路径
         *
         * @param templateConfig       模板配置
         * @param templateConfigPath   模板配置路径，为空时按模板名称生成
         * @param thumbnailResolutionX 缩略图分辨率
         * @param thumbnailResolutionY 缩略图分辨率
         * @param oldConfigHash        传入结果配置中的hash
         */
        @JvmStatic
        fun preloadPresetTemplate(
            context: Context,
            templateConfig: TemplateItemConfig,
            templateConfigPath: String?,
            thumbnailResolutionX: Int,
            thumbnailResolutionY: Int,
            oldConfigHash: Int
        ): PresetTemplateConfig {
            // Both null and empty mean "no path given", so the preset path is built from the
            // template name.
            val templateConfigAbsolutePath = if (templateConfigPath.isNullOrEmpty()) {
                TemplateFilePathGenerator(context).generatePresetTemplateFilePath(
                    templateConfig.templateName,
                    TemplateFilePathGenerator.TemplateFileType.CONFIG
                )
            } else {
                templateConfigPath
            }

            // The effect wallpaper wins when present. The plain wallpaper is only the fallback,
            // and both the cache key and the layers use the one chosen.
            val backgroundImagePath =
                templateConfig.effectWallpaperPath ?: templateConfig.wallpaperPath
            val presetThumb = getPreviewCachedPath(
                context = context,
                templateName = templateConfig.templateName,
                templateWallpaperPath = backgroundImagePath,
                maskPath = templateConfig.maskPath,
                thumbnailResolutionX = thumbnailResolutionX,
                thumbnailResolutionY = thumbnailResolutionY
            )
            val cacheBitMap =
                TemplateApi.getInstance(context).getPreviewCache(presetThumb)

            // A LifecycleOwner context gets the scope from EditorActivityViewModel. Any other
            // context falls back to the default scope.
            val coroutineScope = if (context is LifecycleOwner) {
                EditorActivityViewModel.getCoroutineScope(context)
            } else {
                getDefaultCoroutineScope()
            }

            val thumbBitmap: Bitmap? =
                if (cacheBitMap != null) {
                    Log.d(
                        TAG,
                        "preloadPresetTemplate: use cache:$backgroundImagePath ${templateConfig.maskPath} $thumbnailResolutionX $thumbnailResolutionY"
                    )
                    cacheBitMap
                } else if (templateConfig.depth) {
                    val foregroundBitmap =
                        TemplateDataUtil.getTemplateBitmap(
                            backgroundImagePath, true, isScale = true
                        )
                    val camera = getLayerBitmap(context, templateConfig.clockLayerResId)
                    val camera2 = getLayerBitmap(context, templateConfig.belowLayerResId)
                    val fontBitmap =
                        TemplateDataUtil.getTemplateBitmap(templateConfig.maskPath, true, isScale = true)
                    Log.d(TAG, "compose depth preview")
                    // Depth previews pass four layers: below layer, wallpaper, clock layer, then
                    // mask.
                    val bitmap: Bitmap? = TemplatePreviewImageComposer.composeTemplatePreviewImage(
                        camera2,
                        foregroundBitmap,
                        camera,
                        fontBitmap,
                        thumbnailResolutionX,
                        thumbnailResolutionY
                    )
                    // The bitmap is returned right away, and the save runs later on IO. The path
                    // is worked out again when the save runs, so a locale or orientation change in
                    // between stores it under the new key.
                    coroutineScope.launch(Dispatchers.IO) {
                        // 在后台保存合成的预览图缓存
                        TemplateApi.getInstance(context).savePreviewCache(
                            getPreviewCachedPath(
                                context,
                                templateConfig.templateName,
                                backgroundImagePath,
                                templateConfig.maskPath,
                                thumbnailResolutionX,
                                thumbnailResolutionY
                            ),
                            bitmap
                        )
                    }
                    bitmap
                } else {
                    // 按缩略图分辨率加载壁纸
                    val foregroundBitmap =
                        TemplateDataUtil.getTemplateBitmap(
                            backgroundImagePath, true, thumbnailResolutionX, thumbnailResolutionY, true
                        )
                    val models = getLayerBitmap(context, templateConfig.clockLayerResId)
                    // Normal previews have no below layer or mask, only the wallpaper and the
                    // clock layer.
                    val bitmap1: Bitmap? = TemplatePreviewImageComposer.composeTemplatePreviewImage(
                        null,
                        foregroundBitmap,
                        models,
                        null,
                        thumbnailResolutionX,
                        thumbnailResolutionY
                    )
                    // This is the same background save as the depth branch, keyed by the same
                    // inputs.
                    coroutineScope.launch(Dispatchers.IO) {
                        // 在后台保存合成的预览图缓存
                        TemplateApi.getInstance(context).savePreviewCache(
                            getPreviewCachedPath(
                                context,
                                templateConfig.templateName,
                                backgroundImagePath,
                                templateConfig.maskPath,
                                thumbnailResolutionX,
                                thumbnailResolutionY
                            ),
                            bitmap1
                        )
                    }
                    Log.d(TAG, "compose normal preview")
                    bitmap1
                }

            // Only the thumbnail and config path are filled in here. The old hash passes through
            // unchanged.
            return PresetTemplateConfig(null, thumbBitmap, null, templateConfigAbsolutePath, oldConfigHash)
        }

        /**
         * 加载资源图层的bitmap
         */
        @JvmStatic
        fun getLayerBitmap(context: Context, resId: Int, resolutionX: Int = -1, resolutionY: Int = -1): Bitmap? {
            // 0 is never a valid resource id, so a template without this layer gets null instead
            // of a failed lookup.
            if (resId == 0) {
                return null
            }
            val bitmap = ContextCompat.getDrawable(context, resId)
            return BitmapUtil.fromDrawable(bitmap, resolutionX, resolutionY)
        }

        /**
         * 根据template 名称，壁纸路径，蒙版路径和分辨率计算缓存路径
         *
         * @param templateName         模板名称
         * @param templateWallpaperPath 模板壁纸路径
         * @param maskPath             蒙版路径
         * @param thumbnailResolutionX 缩略图分辨率
         * @param thumbnailResolutionY 缩略图分辨率
         * @return 缓存路径
         */
        private fun getPreviewCachedPath(
            context: Context,
            templateName: String?,
            templateWallpaperPath: String,
            maskPath: String?,
            thumbnailResolutionX: Int,
            thumbnailResolutionY: Int
        ): String {
            val curLocale = Locale.getDefault()
            val curOrientation =
                context.applicationContext.resources.configuration.orientation
            // A flip device always counts as false here, even when it reports a large screen.
            val isFoldDevice: Boolean = !DeviceUtil.isFlip() && (DeviceUtil.isFoldLargeScreen(context) || DeviceUtil.isPad())
            val presetWallpaperAbsolutePath =
                TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(templateWallpaperPath)
            // A preset wallpaper is sized at its resolved absolute path. Otherwise the given path
            // is sized directly, and File.length() gives 0 if that file is missing.
            val curFileSize: Long = if (FileUtil.isFileExist(presetWallpaperAbsolutePath)) {
                File(presetWallpaperAbsolutePath).length()
            } else {
                Log.d(TAG, "getPreviewCachedPath: not preset")
                File(templateWallpaperPath).length()
            }
            // The name is "preview_" + template name + MD5 of every input that changes how the
            // preview looks + "_X_Y", for example "preview_T1_<md5>_300_600". If any hashed input
            // changes, the cached file is never found again and the preview is redrawn. A null
            // templateName becomes the text "null".
            return "preview_" + templateName + "_" + FileUtil.encodeMD5(
                templateWallpaperPath + maskPath + curLocale
                        + curOrientation + isFoldDevice + curFileSize + SystemEditor.getSystemVersion() + KEY_PREVIEW_VERSION
            ) + "_" + thumbnailResolutionX + "_" + thumbnailResolutionY
        }
    }

}
