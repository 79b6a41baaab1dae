/*
 * Holds the event names, field keys, tip ids and string values that ShortcutAnalyticManager puts
 * into its shortcut analytics events. Java callers see these under the class name
 * ShortcutAnalyticsConstantsKt, and all of them are internal to the module.
 */
@file:JvmName("ShortcutAnalyticsConstantsKt")

package com.miui.keyguard.shortcuts.analy

// 专属快捷埋点 系列常量

/** 专属快捷埋点 通用常量 */
//外屏/内屏
internal const val EXTERNAL_SCREEN = "外屏"
internal const val INTERNAL_SCREEN = "内屏"
/**
 * Screen type for devices that are neither flip nor fold; chosen before the internal or external
 * check.
 */
internal const val NOTHING = "nothing"
//成功/失败/未知
internal const val SUCCESS = "成功"
internal const val FAIL = "失败"
/**
 * Sent as the screen type when no context is available.
 */
internal const val UNKNOWN = "unknown"
//编辑/非编辑
internal const val EDIT = "是"
internal const val NO_EDIT = "否"
internal const val KEY_TIP = "tip"

/** 专属快捷埋点 动作事件 */
internal const val EVENT_KEYGUARD_ACTION = "keyguard_action"
/**
 * Tip id sent with every keyguard action event, including swipe-to-open records.
 */
internal const val TIP_DEDICATED_SHORTCUT_ACTION = "348.3.1.1.37047"
internal const val KEY_EXPOSE_WAY = "expose_way"
internal const val KEY_EXPOSE_ICON = "点击icon"
internal const val KEY_FUNTION_NAME = "function_name"
internal const val KEY_LOCK_SCREEN_ACTION  = "lock_screen_action"
// 变量为：左侧应用滑动
internal const val ACTION_LEFT_MOVE_TO_OPEN = "左侧应用滑动"
// 变量为：右侧应用滑动
internal const val ACTION_RIGHT_MOVE_TO_OPEN = "右侧应用滑动"
internal const val KEY_ACTION_STATUS  = "action_status"
internal const val KEY_SCREEN_TYPE = "screen_type"
internal const val KEY_DATA_VERSION = "data_version"
/**
 * Sent under KEY_DATA_VERSION in all four event types built by ShortcutAnalyticManager.
 */
internal const val DATA_VERSION = "20250814"

// 专属快捷埋点 曝光
internal const val EVENT_EXPOSE = "expose"
internal const val TIP_EXPOSE = "348.3.2.1.42181"

// 专属快捷埋点 进入快捷模式
internal const val EVENT_ENTER = "enter"
internal const val TIP_ENTER = "348.4.2.1.42184"
internal const val KEY_LEFT_NAME = "left_function_name"
internal const val KEY_RIGHT_NAME = "right_function_name"
// 专属快捷埋点 退出快捷模式
internal const val EVENT_QUIT = "quit"
internal const val TIP_QUIT = "348.4.2.1.42185"
/**
 * Its value is EDIT or NO_EDIT; the left and right name keys appear only when it is EDIT.
 */
internal const val KEY_IF_EDIT = "if_edit"
