/*
 * Performs haptic feedback for a view, first through HapticCompat and, when that reports failure
 * and a positive duration is given, through a one-shot vibration at default amplitude. init must
 * run before the first feedback or hasVibrator call, because the Vibrator is looked up lazily from
 * the stored context and that result, including null, is kept from then on.
 */
package com.miui.keyguard.shortcuts.utils

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.View
import miuix.view.HapticCompat

/**
 * 震动管理类 使用单例模式设计 用于管理应用中的震动功能
 */
object HapticFeedbackUtils {

    /**
     * 应用程序上下文
     */
    private var appContext: Context? = null

    /**
     * 初始化震动管理器
     *
     * @param context 上下文
     */
    fun init(context: Context) {
        HapticFeedbackUtils.appContext = context.applicationContext
            ?: context
    }

    /**
     * 执行震动反馈
     *
     * @param view             目标视图
     * @param feedbackConstant 反馈常量
     * @param flags            震动标志，用于控制震动方式和强度
     * @param durationMs       震动持续时间 (毫秒)，用于后备震动方案
     */
    fun performHapticFeedback(
        view: View,
        feedbackConstant: Int,
        flags: Int,
        durationMs: Long,
    ) {
        // Without a vibrator nothing is attempted, not even the HapticCompat path.
        if (!hasVibrator()) {
            return
        }
        val vibrator = getVibrator()
        // Example: if HapticCompat returns false and durationMs is 30, a 30 ms one-shot runs; with
        // durationMs 0 there is no fallback.
        if (!HapticCompat.performHapticFeedback(view, feedbackConstant, flags)
            && durationMs > 0
            && getVibrator() != null
        ) {
            try {
                vibrator?.vibrate(
                    VibrationEffect.createOneShot(
                        durationMs,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } catch (e: Exception) {
                Log.w(
                    "HapticFeedbackUtils",
                    "vibrate fallback failed",
                    e
                )
            }
        }
    }


    fun hasVibrator(): Boolean {
        Log.d("HapticFeedbackUtils", "hasVibrator:${getVibrator()}")
        return getVibrator() != null && getVibrator()?.hasVibrator() == true
    }

    /**
     * Logs a warning and yields null when the context is unset or the service is absent.
     */
    private val obtainVibrator: Vibrator? by lazy {
        appContext?.getSystemService(
            Vibrator::class.java
        )?.apply {
            Log.d("HapticFeedbackUtils", "Vibrator initialized")
        } ?: run {
            Log.w("HapticFeedbackUtils", "Vibrator service not available")
            null
        }
    }

    /**
     * 获取 Vibrator 对象
     *
     * @return Vibrator 对象
     */
    private fun getVibrator(): Vibrator? {
        return obtainVibrator
    }
}
