package com.miui.keyguard.editor.edit.base

import android.net.Uri
import com.miui.keyguard.editor.video.VideoCheckForDepthInterceptor
import com.miui.keyguard.editor.video.VideoCheckUtils
import kotlin.jvm.internal.Ref

internal suspend fun BaseTemplateView.checkVideoSource(
    isValidVideoSource: Ref.ObjectRef<VideoCheckUtils.CheckVideoResult?>,
    originResourcePath: String,
    metaData: FastPlayerManager.VideoMetaData,
) {
    // Writes the result into the caller's ref instead of returning it. Size, duration, rotation
    // and frame rate come from metaData, not the file.
    isValidVideoSource.element = VideoCheckForDepthInterceptor(context).checkVideo(
        uri = Uri.parse(originResourcePath),
        width = metaData.width,
        height = metaData.height,
        duration = metaData.duration,
        rotation = metaData.rotation,
        frameRate = metaData.frameRate,
    )
}
