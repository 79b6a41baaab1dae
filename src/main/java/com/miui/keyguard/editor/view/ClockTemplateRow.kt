package com.miui.keyguard.editor.view

import androidx.annotation.StringRes

/**
 * 时钟模板行数据实体类，用于承载每行模板的标题和包含的时钟模板列表。
 *
 * @property titleId 行标题对应的字符串资源ID。
 * @property templateList 当前行内包含的所有时钟模板项列表。
 */
data class ClockTemplateRow(
    @StringRes val titleId: Int,
    val templateList: List<ClockTemplateItem>,
    var hideFlag: Int = 0
)
