package com.miui.keyguard.editor.utils

/**
 * 传感器数据，统一收纳存储
 *
 * @param thumbnailPath 图片路径
 * @param smallThumbnailPath 小图片路径
 * @param allFrames 全部帧数
 * @param smallFrames 小图片帧数
 * @param stiffness 刚度
 * @param duration 动画时长
 * @param factor 系数
 * @param animType 动画类型
 */
data class SensorExtra(
    private var thumbnailPath: String?,
    private var smallThumbnailPath: String?,
    private var allFrames: Int?,
    private var smallFrames: Int?,
    private var stiffness: Int?,
    private var duration: Int,
    private var factor: Float,
    private var animType: String,
)
