/*
 * Builds the list item for a third-party theme from its preview image, the home wallpaper preview
 * and a dark-wallpaper flag. getThirdThemeTemplate asks the template file provider for a
 * descriptor of the preview file and decodes it at the requested size. It returns null when the
 * theme is not third-party or no preview bitmap is obtained. getThirdThemeTemplateFlow runs that
 * call on the IO dispatcher and emits its single result.
 */
package com.miui.keyguard.editor.settings.data

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.CommonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEmpty

class ThirdThemeDataSource(
    private val context: Context
) {
    private val dataApi = TemplateApi.getInstance(context)

    /**
     * catch swallows the error without emitting, which leaves the flow empty, and onEmpty then
     * emits null. A collector therefore gets one value, either the item or null, while a normal
     * null result is emitted directly.
     */
    fun getThirdThemeTemplateFlow(width: Int, height: Int): Flow<TemplateItemBean?> {
        return flow {
            emit(getThirdThemeTemplate(width, height))
        }.catch {
            Log.e(TAG, "thirdPartyThemeTask error: $it")
        }.onEmpty {
            emit(null)
        }.flowOn(Dispatchers.IO)
    }

    fun getThirdThemeTemplate(width: Int, height: Int): TemplateItemBean? {
        if (dataApi.isThirdPartyTheme()) {
            Log.i(TAG, "thirdPartyThemeTask start")
            var previewImage: Bitmap? = null
            val extras = Bundle()
            extras.putInt("file_type", 4)
            extras.putString("file_mode", "r")
            // The provider call takes the preview file name as its argument, and the extras carry
            // the type and mode. The returned Bundle may be null, which the safe call below
            // handles.
            val callResult = context.contentResolver.call(
                Uri.parse("content://miui.keyguard.editor.templatefileprovider"),
                "callGetFileDescriptorByFileName",
                TemplateFilePathGenerator.TemplateFileType.THIRD_PARTY_THEME_PREVIEW.fileName,
                extras
            )
            val parcelFileDescriptor = callResult?.getParcelable<ParcelFileDescriptor>("parcelFileDescriptor")
            if (parcelFileDescriptor != null) {
                // Width and height go to the decoder, so the preview matches the caller's
                // requested size.
                previewImage = BitmapUtil.parcelFileDescriptorToBitmap(parcelFileDescriptor, width, height)
            }

            val homePreviewBitmap = WallpaperController.getInstance(context).homeWallpaperPreview
            Log.i(TAG, "thirdPartyThemeSupplier previewImage=$previewImage, homePreviewBitmap=$homePreviewBitmap}")
            // The dark flag comes from the home wallpaper preview, not from the theme preview.
            val isDarkWallpaper = CommonUtils.isDarkWallpaper(homePreviewBitmap)
            // An item is built only if the preview decoded. The home preview is stored even when
            // it is null.
            val templateItemBean = previewImage?.let {
                TemplateItemBean(
                    4,
                    0,
                    R.string.kg_template_title_mine,
                    null,
                    thirdPartyThemePreview = previewImage,
                    thirdPartyThemeHomePreview = homePreviewBitmap,
                    isThirdPartyDarkMode = isDarkWallpaper
                )
            }
            if (templateItemBean != null) {
                Log.i(TAG, "thirdPartyThemeTask completed")
                return templateItemBean
            }
            Log.i(TAG, "thirdPartyThemeTask completed templateItemBean is null")
        }
        // Reached both when the theme is not third-party and when no preview could be decoded.
        return null
    }

    companion object {
        private const val TAG = "ThirdPartyDataSource"
    }
}
