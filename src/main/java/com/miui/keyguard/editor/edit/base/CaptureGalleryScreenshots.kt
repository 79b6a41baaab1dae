/*
 * Takes the multi-variant screenshots of a template view through DeviceScreenshotHelper and, once
 * they have arrived, routes the apply flow to a dialog. Each delivery increments the shared
 * counter and fills params.element. The CURRENT key builds the params through
 * applier.buildApplierParams, and the other keys add their bitmaps and merge hierarchy results
 * into them. When the count reaches totalScreenshots or the skip key arrives, a video or sensor
 * wallpaper with the gallery opened gets the fashion gallery dialog, whose callbacks drive the
 * applier and editorViewModel status. Every other case goes to applier.showDialogByWallpaperType.
 */
package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.track.TrackHelper
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.view.createFashionGalleryDialog

import kotlin.jvm.internal.Ref

internal suspend fun captureGalleryScreenshots(
    context: Context,
    templateView: BaseTemplateView,
    number: Ref.IntRef,
    params: Ref.ObjectRef<TemplateApplier.TemplateApplierParams?>,
    applier: TemplateApplier,
    totalScreenshots: Int,
    isWallpaperChanged: Boolean
) {
    val screenHelper = DeviceScreenshotHelper
    // templateConfig must be non-null here, or the !! throws before any capture starts.
    screenHelper.takeMultiScreenshotsForTemplateView(
        context,
        templateView,
        templateView.templateConfig!!.deepCopy(),
        templateView
    ) { screenshots, key ->
        number.element++
        if (key == screenHelper.SCREENSHOT_CURRENT.toInt()) {
            // Replaces the whole params object, so CURRENT must come before the variant keys;
            // otherwise their safe-call writes below are silently skipped.
            params.element = applier.buildApplierParams(templateView, screenshots)
        } else if (key == screenHelper.SCREENSHOT_SMALL.toInt()) {
            params.element?.screenshots?.smallScreenshot = screenshots.small
            params.element?.screenshots?.smallWallpaperScreenshot =
                screenshots.smallWallpaper
            params.element?.screenshots?.hierarchyCheckResult?.putAll(
                screenshots.hierarchyCheckResult
            )
        } else if (key == screenHelper.SCREENSHOT_LARGE_PORT.toInt()) {
            params.element?.screenshots?.largePortraitScreenshot =
                screenshots.largePortrait
            params.element?.screenshots?.largePortWallpaperScreenshot =
                screenshots.largePortWallpaper
            params.element?.screenshots?.hierarchyCheckResult?.putAll(
                screenshots.hierarchyCheckResult
            )
        } else if (key == screenHelper.SCREENSHOT_LARGE_LAND.toInt()) {
            params.element?.screenshots?.largeLandscapeScreenshot =
                screenshots.largeLandscape
            params.element?.screenshots?.largeLandWallpaperScreenshot =
                screenshots.largeLandWallpaper
            params.element?.screenshots?.hierarchyCheckResult?.putAll(
                screenshots.hierarchyCheckResult
            )
        } else {
            Log.e(applier.TAG, "screen shot error bitmapId=$key")
        }
        // All screenshots collected (or capture skipped): decide which dialog to show
        if (number.element >= totalScreenshots || key == DeviceScreenshotHelper.SCREENSHOT_SKIP.toInt()) {
            Log.d(
                applier.TAG,
                "showDialogIfGalleryAvailable: edit screenshot finish params=" + (params.element != null)
            )
            // Clears the helper's home-template reference once capturing has finished.
            screenHelper.currentHomeTemplateWeak = null
            // Throws if params.element is still null, for example when the skip key arrives before
            // any CURRENT delivery, because config is forced with !!.
            val resourceType = params.element?.config!!.lockscreenInfo.wallpaperInfo?.resourceType
            val shouldShowDialog =
                resourceType == "video" || resourceType == "sensor"
            if (templateView.isGalleryOpened && shouldShowDialog) {
                val dialog = context.createFashionGalleryDialog(
                    object : FashionGalleryCallback {
                        override fun onReplace(template: BhvTemplateInfo) {
                            // Replace returns to the origin dialog. The tracked status, compared
                            // by reference, maps VIDEO or SENSOR to ALBUM_NOT_APPLY, IMAGE to
                            // IMAGE_CUT and anything else to UNKNOWN.
                            applier.showOriginDialogIfGalleryAvailable(
                                context,
                                templateView,
                                params,
                                isWallpaperChanged
                            )
                            val resourceType = template.resourceType
                            applier.trackApplyEvent(
                                if (resourceType === Constants.ResourceType.VIDEO || resourceType === Constants.ResourceType.SENSOR) ApplySelectStatusString.ALBUM_NOT_APPLY else if (resourceType === Constants.ResourceType.IMAGE) ApplySelectStatusString.IMAGE_CUT else ApplySelectStatusString.UNKNOWN,
                                template.selectedColorId
                            )
                            // The paths that continue set status -1, while dismiss and cancel
                            // report onApplied(false) with status 2.
                            applier.editorViewModel?.updateApplyStatus(-1)
                        }

                        override fun onDismiss() {
                            applier.applyCallback.onApplied(false)
                            applier.editorViewModel?.updateApplyStatus(2)
                        }

                        override fun onCancel() {
                            applier.applyCallback.onApplied(false)
                            applier.editorViewModel?.updateApplyStatus(2)
                        }

                        override fun onNext(
                            fashion: BhvTemplateInfo,
                            templateInfo: BhvTemplateInfo,
                            bhvEditInfo: String,
                            editInfoPath: String,
                            editHostPackPath: String,
                            editPartPackPath: String,
                            editConfigPath: String,
                            fashionImageBitmap: Bitmap?
                        ) {
                            // Passes the fashion and template info, all edit paths and the
                            // optional bitmap on to the fashion dialog, then tracks a successful
                            // H5 apply with the fashion's colour id.
                            applier.showFashionDialog(
                                context,
                                templateView,
                                params,
                                isWallpaperChanged,
                                fashion,
                                templateInfo,
                                bhvEditInfo,
                                editInfoPath,
                                editHostPackPath,
                                editPartPackPath,
                                editConfigPath,
                                fashionImageBitmap
                            )
                            applier.trackApplyEvent(
                                ApplySelectStatusString.H5_APPLY_SUCCESS,
                                fashion.selectedColorId
                            )
                            applier.editorViewModel?.updateApplyStatus(-1)
                        }

                        // Back triggers no applier call or status update.
                        override fun onBack() {}
                    }
                )
                // The dismiss listener reports the same outcome as onDismiss and onCancel:
                // onApplied(false) and status 2.
                dialog.setOnDismissListener(DialogInterface.OnDismissListener {
                    applier.applyCallback.onApplied(false)
                    applier.editorViewModel?.updateApplyStatus(2)
                })
                dialog.show()
                // Records an exposure event for the video dialog with a fixed page label.
                TrackHelper.trackVideoDialogExpose(context.applicationContext, "一级编辑页")
            } else {
                // params.element cannot be null here, because the config lookup above would
                // already have thrown.
                applier.showDialogByWallpaperType(
                    context,
                    templateView,
                    params.element!!,
                    isWallpaperChanged
                )
            }
        }
    }
}
