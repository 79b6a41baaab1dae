/*
 * Routes depth-video production events by player mode: mode 11 passes the state code to the
 * progress dialog, while mode 12 handles the final outcome (state 1 success, state 0 failure or
 * cancellation). Each outcome is tracked through TrackHelper with the time elapsed since
 * produceDepthVideoTime. The fast player is released only when video segmentation is not
 * supported. Every call ends with a debug log.
 */
package com.miui.keyguard.editor.edit.base

import android.util.Log
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.track.TrackHelper
import com.miui.keyguard.editor.utils.ToastUtil

/**
 * Handles depth video production callbacks
 */
fun BaseTemplateView.onProduceVideoCallback(playerModeCode: Int, stateCode: Int, path: String, extra: Long) {
    when (playerModeCode) {
        11 -> {
            showProduceDepthVideoProgressDialog(stateCode)
        }
        12 -> {
            when (stateCode) {
                1 -> {
                    // 视频制作成功回调
                    onEdited(31, path)
                    // A null videoSegmentAbility counts as unsupported, so the player is released
                    // then too.
                    if (videoSegmentAbility?.isSupport != true) {
                        produceVideoFastPlayer?.release()
                    }
                    // Tracking is skipped when templateConfig is null; a missing trackId is sent
                    // as an empty string.
                    templateConfig?.let {
                        TrackHelper.trackProductDepthVideo(
                            context,
                            it,
                            trackId ?: "",
                            "成功",
                            System.currentTimeMillis() - produceDepthVideoTime,
                        )
                    }
                    videoProcessedByAI = true
                }

                0 -> {
                    // 视频制作失败回调
                    interruptProduceDepthVideoProgressDialog(path)
                    // 1000 marks a cancelled production
                    if (extra != 1000L) {
                        // For example, extra 6L converts to 6, resets hierarchy status to 0 and
                        // shows the hierarchy tip, while 3L shows the generic failure toast.
                        if (extra.toInt() == 6) {
                            updateHierarchyStatus(0)
                            ToastUtil.showText(context, R.string.kg_hierarchy_not_support_wallpaper_tip)
                        } else {
                            ToastUtil.showText(context, R.string.kg_depth_produce_video_failed)
                        }

                        // Both failure branches track the same outcome label, whatever extra was.
                        templateConfig?.let {
                            TrackHelper.trackProductDepthVideo(
                                context,
                                it,
                                trackId ?: "",
                                "壁纸不支持",
                                System.currentTimeMillis() - produceDepthVideoTime,
                            )
                        }
                        // Failure sets videoProcessedByAI, but a cancellation (extra 1000) leaves
                        // it unchanged.
                        videoProcessedByAI = true
                    } else {
                        templateConfig?.let {
                            TrackHelper.trackProductDepthVideo(
                                context,
                                it,
                                trackId ?: "",
                                "取消",
                                System.currentTimeMillis() - produceDepthVideoTime,
                            )
                        }
                    }
                    // Runs for failure and cancellation alike, after the dialog has been
                    // interrupted.
                    if (videoSegmentAbility?.isSupport != true) {
                        produceVideoFastPlayer?.release()
                    }
                }
            }
        }
    }

    // Logged for every mode and state, including those no branch handles.
    Log.d(
        "Keyguard-Editor-BaseTemplateView",
        "PlayerModeChange : $stateCode, mode = $playerModeCode",
    )
}
