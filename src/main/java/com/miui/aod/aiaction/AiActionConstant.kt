/*
 * Defines the command URNs matched against the type extra, the status codes returned in the JSON
 * reply, and that reply's key names.
 */
package com.miui.aod.aiaction

object AiActionConstant {
    const val URN_AI_ACTION_SET_AOD_STATUS =
        "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.aod/aod/setaodstatus]:0:1.0"
    const val URN_AI_ACTION_GET_AOD_STATUS =
        "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.aod/aod/getaodstatus]:0:1.0"
    const val URN_AI_ACTION_OPEN_AOD_SETTINGS_ACTIVITY =
        "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.aod/aod/openaodsettings]:0:1.0"

    // 指令执行的响应码
    const val STATUS_CODE_SUCCESS: Int = 0 // 指令执行成功
    const val STATUS_CODE_FAILURE: Int = -1 // 指令执行失败
    const val STATUS_CODE_NOT_SUPPORT: Int = -11 // aod不支持指令 错误码: -11
    /**
     * AiActionAodProvider returns this when the requested AOD state already holds or the settings
     * screen is already on top.
     */
    const val STATUS_CODE_CANCEL: Int = -10  // 用户取消执行指令 错误码: -10

    // 返回执行结果的键, 如果有不作为执行成功判断标准的细分状态码，可以用它作为返回
    const val KEY_RESULT = "result"
    const val KEY_STATUS = "status"
}
