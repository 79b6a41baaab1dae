package com.miui.keyguard.editor.homepage.util

import android.graphics.Bitmap
import android.view.View
import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Takes device-specific screenshots of the preview template, then runs the multi-screenshot pass.
 * The callback gets all five bitmaps, and any of them may be null.
 */
internal suspend fun TemplateApplyController.screenshotWithCurrentPreview(
    currentPreviewView: View,
    currentPreviewTemplate: PresetTemplateConfig,
    callback: ScreenshotCallback,
) {
    var pixelScreenshot: Bitmap? = null
    var pointScreenshot: Bitmap? = null
    var mainScreenshot: Bitmap?
    if (DeviceUtil.isFold() || DeviceUtil.isPad()) {
        val context = currentPreviewView.context
        if (DeviceUtil.isFold()) {
            DeviceScreenshotHelper.getScreenPixelSize(context, false, 1)
            // Templates whose wallpaper resourceType is "sensor" use the sensor capture variants,
            // here and in the two captures below.
            mainScreenshot = if (currentPreviewTemplate.accessConfig?.lockscreenInfo?.wallpaperInfo?.resourceType == "sensor") {
                withContext(Dispatchers.IO) {
                    captureFoldSensorScreenshot(currentPreviewTemplate, this@screenshotWithCurrentPreview)
                }
            } else withContext(Dispatchers.IO) {
                captureFoldScreenshot(currentPreviewTemplate, this@screenshotWithCurrentPreview)
            }
        } else {
            // Pads get no main screenshot, only the pixel and point captures.
            mainScreenshot = null
        }
        val pixelSize = DeviceScreenshotHelper.getScreenPixelSize(context, true, 1)
        val pointSize = DeviceScreenshotHelper.getScreenPixelSize(context, true, 2)
        // A null size skips that capture, so the callback receives null for it.
        if (pixelSize != null) {
            pixelScreenshot = if (currentPreviewTemplate.accessConfig?.lockscreenInfo?.wallpaperInfo?.resourceType == "sensor") {
                withContext(Dispatchers.IO) {
                    captureSensorPixelScreenshot(currentPreviewTemplate, pixelSize, this@screenshotWithCurrentPreview)
                }
            } else withContext(Dispatchers.IO) {
                capturePixelScreenshot(currentPreviewTemplate, pixelSize, this@screenshotWithCurrentPreview)
            }
        }
        if (pointSize != null) {
            pointScreenshot = if (currentPreviewTemplate.accessConfig?.lockscreenInfo?.wallpaperInfo?.resourceType == "sensor") {
                withContext(Dispatchers.IO) {
                    captureSensorPointScreenshot(currentPreviewTemplate, pointSize, this@screenshotWithCurrentPreview)
                }
            } else withContext(Dispatchers.IO) {
                capturePointScreenshot(currentPreviewTemplate, pointSize, this@screenshotWithCurrentPreview)
            }
        }
    } else {
        mainScreenshot = null
        // Other devices capture only the main screenshot, off the main thread.
        withContext(Dispatchers.IO) {
            mainScreenshot = captureTemplateScreenshot(currentPreviewTemplate, this@screenshotWithCurrentPreview)
        }
    }
    // Throws if screenshotContainer is null. On failure, the earlier bitmaps are not passed on and
    // only onFailure is called.
    DeviceScreenshotHelper.takeMultiScreenshotsForPreview(currentPreviewView.context, screenshotContainer!!, currentPreviewTemplate, currentPreviewView, object : TemplateEditLogicHelper.ScreenshotResultListener() {
        override fun onSuccess(bitmap: Bitmap?, bitmap2: Bitmap?) {
            callback.onSuccess(mainScreenshot, pixelScreenshot, pointScreenshot, bitmap, bitmap2)
        }

        override fun onFailure() {
            callback.onFailure()
        }
    })
}
