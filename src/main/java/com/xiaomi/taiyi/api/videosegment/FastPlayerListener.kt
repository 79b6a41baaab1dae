/*
 * Receives player mode updates unpacked from video segmentation responses.
 */
package com.xiaomi.taiyi.api.videosegment

interface FastPlayerListener {

    /**
     * 播放模式变化回调
     */
    fun playerModeChange(playerMode: Int, playerCode: Int, playerExtra: Long): Int

}
