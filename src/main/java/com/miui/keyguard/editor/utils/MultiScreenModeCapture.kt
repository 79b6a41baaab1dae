/*
 * Captures the lock template once per screen mode and stores each result as it arrives, with a 5
 * second deadline. invoke starts a timer coroutine in the caller's scope and then asks
 * DeviceScreenshotHelper for the screenshots. For each delivered id, the callback fills a new
 * ScreenshotSource, saves it on the IO dispatcher and releases it. It also counts deliveries, and
 * once the count reaches total it cancels the timer and calls captureCompletedCallback.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.bean.releaseAllScreenshot
import com.miui.keyguard.editor.data.bean.setCurrentScreenshot
import com.miui.keyguard.editor.data.bean.setCurrentWallpaperScreenshot
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import java.util.concurrent.TimeoutException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MultiScreenModeCapture(
    private val context: Context,
    private val containerView: ViewGroup?,
    private val lockTemplateView: BaseTemplateView,
    private val templateConfig: CommonConfig,
    private val captureCompletedCallback: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // 启动一个协程任务 调用时设置5秒的超时时间
        val job = scope.launch {
            // If the deliveries have not reached total within 5000 ms, this child throws
            // TimeoutException inside scope. The cancel in the callback is the only thing that
            // stops it.
            delay(5000L)
            throw TimeoutException("screenshot timed out")
        }
        // 缓存 size 和视图
        val size = Ref.IntRef()
        // When containerView is given, it is captured instead of lockTemplateView, but
        // lockTemplateView is still passed on below.
        val templateView = containerView ?: lockTemplateView
        // total is read once before capturing starts, and every delivery compares its running
        // count against this value.
        val total = DeviceScreenshotHelper.getScreenshotTemplateCount()
        // 调用 DeviceScreenshotHelper 工具类,请求对 templateView 进行截图
        DeviceScreenshotHelper.takeMultiScreenshotsForTemplateView(
            context, templateView, templateConfig, lockTemplateView, true
        ) { screenshots, i ->
            val count = ++size.element
            Log.i(
                "Keyguard-Editor-DeviceScreenshotHelper",
                "takeCaptureForMultiScreenMode -> screenshots=$screenshots bitmapId=$i total=$total size=$count"
            )
            // A new source per delivery means each saved source carries only the pair for this id.
            val screenshotSource = ScreenshotSource()
            // An id that matches none of the four constants leaves the source empty, but it is
            // still saved and counted.
            when (i) {
                DeviceScreenshotHelper.SCREENSHOT_CURRENT -> {
                    screenshotSource.setCurrentScreenshot(context, screenshots.getCurrentScreenshot(context))
                    screenshotSource.setCurrentWallpaperScreenshot(
                        context, screenshots.getCurrentWallpaperScreenshot(context)
                    )
                }

                DeviceScreenshotHelper.SCREENSHOT_SMALL -> {
                    screenshotSource.smallScreenshot = screenshots.small
                    screenshotSource.smallWallpaperScreenshot = screenshots.smallWallpaper
                }

                DeviceScreenshotHelper.SCREENSHOT_LARGE_PORT -> {
                    screenshotSource.largePortraitScreenshot = screenshots.largePortrait
                    screenshotSource.largePortWallpaperScreenshot = screenshots.largePortWallpaper
                }

                DeviceScreenshotHelper.SCREENSHOT_LARGE_LAND -> {
                    screenshotSource.largeLandscapeScreenshot = screenshots.largeLandscape
                    screenshotSource.largeLandWallpaperScreenshot = screenshots.largeLandWallpaper
                }
            }
            // 保存截图源数据
            withContext(Dispatchers.IO) {
                screenshotSource.saveScreenshotSource(context)
            }
            // The flag is set only after the save above has returned, so it is never raised before
            // the current screenshot is stored.
            if (i == DeviceScreenshotHelper.SCREENSHOT_CURRENT) {
                DeviceScreenshotHelper.setFirstScreenshotFinished(true)
            }
            Log.d(
                "Keyguard-Editor-DeviceScreenshotHelper",
                "takeCaptureForMultiScreenMode: save bitmapId=$i finish"
            )
            // 清除截图源数据
            screenshotSource.releaseAllScreenshot()
            // The weak home-template reference is cleared after every delivery, not only after the
            // last one.
            DeviceScreenshotHelper.currentHomeTemplateWeak = null
            // Example: with total = 4, the fourth delivery cancels the timer and fires
            // captureCompletedCallback. With only three deliveries, the timer throws instead.
            if (size.element >= total) {
                // 全部截图完成则取消上面的超时协程
                job.cancel()
                Log.i("Keyguard-Editor-DeviceScreenshotHelper", "takeCaptureForMultiScreenMode: complete")
                // 调用完成回调
                captureCompletedCallback()
            }
        }
    }
}

/**
 * Saves the screenshots this source holds into the current template's folder.
 */
private fun ScreenshotSource.saveScreenshotSource(context: Context) {
    TemplateApi.getInstance(context).saveCurrentTemplateScreenshot(this)
}
