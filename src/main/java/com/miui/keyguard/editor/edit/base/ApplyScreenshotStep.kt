/*
 * Handles one delivered screenshot result while a template is being applied. It increments the
 * shared counter and stores the images for the key's variant in params.screenshots. Once the
 * counter reaches totalScreenshots, or the skip key arrives, it hands params to
 * applier.onApplyTemplate. The CURRENT key builds a fresh ScreenshotSource. The small,
 * large-portrait and large-landscape keys only write into an existing source through safe calls,
 * so their data is lost unless CURRENT was handled earlier. The counter is shared across calls and
 * must start at zero for each batch.
 */
package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.util.Log

import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.bean.setCurrentScreenshot
import com.miui.keyguard.editor.data.bean.setCurrentWallpaperScreenshot
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.Screenshots

import kotlin.jvm.internal.Ref

internal fun applyScreenshotStep(
    number: Ref.IntRef,
    params: TemplateApplier.TemplateApplierParams,
    applier: TemplateApplier,
    totalScreenshots: Int,
    context: Context,
    templateView: BaseTemplateView,
    screenshots: Screenshots,
    key: Int
) {
    // The counter goes up before the key is checked, so unrecognised keys also count toward
    // totalScreenshots.
    number.element++
    if (key == DeviceScreenshotHelper.SCREENSHOT_CURRENT.toInt()) {
        params.screenshots = ScreenshotSource().apply {
            setCurrentScreenshot(context, screenshots.getCurrentScreenshot(context))
            setCurrentWallpaperScreenshot(
                context,
                screenshots.getCurrentWallpaperScreenshot(context)
            )
            hierarchyCheckResult = screenshots.hierarchyCheckResult
        }
    } else if (key == DeviceScreenshotHelper.SCREENSHOT_SMALL.toInt()) {
        params.screenshots?.smallScreenshot = screenshots.small
        params.screenshots?.smallWallpaperScreenshot =
            screenshots.smallWallpaper
        // Merged rather than replaced, so check results from earlier keys survive; nothing happens
        // if no source or map exists yet.
        params.screenshots?.hierarchyCheckResult?.putAll(
            screenshots.hierarchyCheckResult
        )
    } else if (key == DeviceScreenshotHelper.SCREENSHOT_LARGE_PORT.toInt()) {
        params.screenshots?.largePortraitScreenshot =
            screenshots.largePortrait
        params.screenshots?.largePortWallpaperScreenshot =
            screenshots.largePortWallpaper
        params.screenshots?.hierarchyCheckResult?.putAll(
            screenshots.hierarchyCheckResult
        )
    } else if (key == DeviceScreenshotHelper.SCREENSHOT_LARGE_LAND.toInt()) {
        params.screenshots?.largeLandscapeScreenshot =
            screenshots.largeLandscape
        params.screenshots?.largeLandWallpaperScreenshot =
            screenshots.largeLandWallpaper
        params.screenshots?.hierarchyCheckResult?.putAll(
            screenshots.hierarchyCheckResult
        )
    } else {
        Log.e(applier.TAG, "screen shot error bitmapId=$key")
    }
    // Example: with totalScreenshots 4, only the fourth delivery passes this check, unless the
    // skip key ends the batch early.
    if (number.element >= totalScreenshots || key == DeviceScreenshotHelper.SCREENSHOT_SKIP.toInt()) {
        // Fallback used when no CURRENT result ever arrived: a source is built from this last
        // delivery, and no wallpaper screenshot fields are passed to it.
        params.screenshots = params.screenshots ?: ScreenshotSource(
            smallScreenshot = screenshots.small,
            largePortraitScreenshot = screenshots.largePortrait,
            largeLandscapeScreenshot = screenshots.largeLandscape,
            hierarchyCheckResult = screenshots.hierarchyCheckResult
        )
        applier.onApplyTemplate(context, templateView, params)
    }
}
