/*
 * Describes one history list entry, with a random id drawn on first read, and the status and
 * item-type constants that the binding code checks.
 */
package com.miui.keyguard.editor.history.bean

import androidx.annotation.Keep

import com.miui.keyguard.editor.homepage.bean.TemplateItemBean

import kotlin.math.abs
import kotlin.random.Random

@Keep
data class HistoryItemBean(
    var status: Int, //0：正常，1：应用中，2：正在使用
    var templateItemBean: TemplateItemBean? = null,
    var selected: Boolean
) {

    // 当前item对应的id，初始化
    var id: Long = 0L
        get() {
            field = if (field == 0L) {
                // Zero means unset, so the first read stores a random value of at least 2. Later
                // reads return that same value.
                abs(Random.nextLong(2L, Long.MAX_VALUE))
            } else {
                field
            }
            return field
        }
}

const val TYPE_UNABLE = 2

const val STATE_APPLYING = 1 // 0: normal, 1: applying ,2:using

const val STATE_USING = 2
