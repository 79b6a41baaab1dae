/*
 * Runs AOD commands for an outside caller through ContentProvider.call. call checks the extras and
 * the caller's package and permission. It then sends execute_action through doAction, which sets
 * the AOD state, reports it or opens the style settings screen. The status comes back as a JSON
 * string, and asyncNotifyResult sends the same status to the caller's callback URI. Command names
 * and status codes come from AiActionConstant.
 */
package com.miui.aod.aiaction

import android.app.ActivityManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.util.Log

import com.miui.aod.Utils

import org.json.JSONException
import org.json.JSONObject

class AiActionAodProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        return false
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String {
        return ""
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    /**
     * Returns null when extras are missing or checkPermissions fails. In every other case it also
     * reports through asyncNotifyResult and returns a Bundle whose target_code is 0, so the real
     * outcome is the status inside target_out.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        extras?.let {
            if (!checkPermissions(context)) {
                Log.e(TAG, "error: checkPermissions failed")
                return null
            }
        } ?: run {
            Log.e(TAG, "extras is null")
            return null
        }
        val type = extras.getString(KEY_TYPE)
        val parameter = extras.getString(KEY_IN)
        // 执行指令逻辑，并返回执行结果

        val status: Int =
            when {
                !Utils.supportAod(context) -> {
                    AiActionConstant.STATUS_CODE_NOT_SUPPORT
                }
                EXECUTE_ACTION == method -> doAction(type, parameter)
                else -> AiActionConstant.STATUS_CODE_FAILURE
            }

        val bundle = JSONObject()
        try {
            // Only the get-status command adds result; for example, get-status with AOD on gives
            // result 1 and status 0.
            if ((AiActionConstant.URN_AI_ACTION_GET_AOD_STATUS == type)) {
                bundle.put(AiActionConstant.KEY_RESULT, getAodStatus())
            }
            bundle.put(AiActionConstant.KEY_STATUS, status)
        } catch (e: JSONException) {
            Log.e(TAG, "JSON exception when call:${e.message}")
        }

        // 创建extras bundle
        val bundle2 = Bundle()

        // 同步返回的状态码
        bundle2.putInt("target_code", 0)

        // 同步返回的结果，以JSON字符串形式返回
        bundle2.putString("target_out", bundle.toString())

        // 异步执行方式使用该API，通过传入callback可以异步上报响应
        asyncNotifyResult(context, extras, status);

        return bundle2
    }

    /**
     * Maps the type extra to a command. Get-status does nothing here and returns success, because
     * call adds its value later; an unknown or null type gives -1.
     */
    private fun doAction(type: String?, parameter: String?): Int {
        Log.d(TAG, "doAction: ${"type:"+type}")
        return when (type) {
            AiActionConstant.URN_AI_ACTION_SET_AOD_STATUS -> {
                setAodStatus(parameter)
            }
            AiActionConstant.URN_AI_ACTION_GET_AOD_STATUS -> {
                AiActionConstant.STATUS_CODE_SUCCESS
            }
            AiActionConstant.URN_AI_ACTION_OPEN_AOD_SETTINGS_ACTIVITY -> {
                openAodSettingsActivity()
            }
            else -> {
                AiActionConstant.STATUS_CODE_FAILURE
            }
        }
    }

    /**
     * Sends the status as JSON, plus result for get-status, to the callback URI under
     * action_result, tagged with action_request_id. It returns without sending when the input has
     * no callback URI.
     */
    fun asyncNotifyResult(context: Context?, input: Bundle, status: Int) {
        // 获取传入的actionRequestId以及callbackUri
        val actionRequestId = input.getString("action_request_id")
        val actionCallbackUri = input.getString("action_callback_uri")

        // 异步执行方式，务必构造result作为后续回调返回参数
        var result: String? = null
        try {
            val root = JSONObject()
            root.put(AiActionConstant.KEY_STATUS, status)
            if ((AiActionConstant.URN_AI_ACTION_GET_AOD_STATUS == input.getString("type"))) {
                root.put(AiActionConstant.KEY_RESULT, getAodStatus())
            }
            result = root.toString()
        } catch (e: JSONException) {
            Log.e(TAG, "JSON exception when asyncNotifyResult:", e)
        }

        // 构建回调参数
        val extras = Bundle()
        extras.putInt("target_code", 0)
        extras.putString("target_response_id", actionRequestId)
        extras.putString("target_out", result)

        val callbackUri = Uri.parse(actionCallbackUri ?: return)
        // callbackUri作为callbackCall的Uri
        val contentResolver = context?.contentResolver
        contentResolver?.call(callbackUri, ACTION_RESULT, null, extras)
    }

    /**
     * Returns -10 without starting anything when the settings screen is already the top activity,
     * -1 if starting it throws, and 0 otherwise.
     */
    private fun openAodSettingsActivity(): Int {
        if (isInAodSettingsActivity()) {
            return AiActionConstant.STATUS_CODE_CANCEL
        }
        // 打开特定的activity界面
        try {
            val intent = Intent()
            intent.setClassName(
                "com.miui.aod",
                "com.miui.aod.settings.AodStyleCategoriesActivity"
            )
            // NEW_TASK is needed because the provider's context is not an Activity; CLEAR_TOP
            // removes activities above an existing instance of the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context?.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "occur exception when openTargetActivity:", e)
            return AiActionConstant.STATUS_CODE_FAILURE
        }
        return AiActionConstant.STATUS_CODE_SUCCESS
    }

    /**
     * Expects JSON with a boolean enable, such as {"enable":true}. If it matches the current
     * setting, it returns -10; otherwise it writes both the setting and the user-set mode and
     * returns 0. A null parameter, bad JSON or a missing key gives -1.
     */
    private fun setAodStatus(parameter: String?): Int {
        try {
            parameter?.let {
                val status: Boolean = JSONObject(parameter).getBoolean("enable")
                if (Utils.isAodSettingsEnabled(context) == status) {
                    return AiActionConstant.STATUS_CODE_CANCEL
                }
                Utils.setAodEnable(context, status)
                Utils.setAodModeUserSet(context, status)
                return AiActionConstant.STATUS_CODE_SUCCESS
            }
        } catch (e: Exception) {
            Log.e(TAG, "occur exception when setAodStatus:", e)
            return AiActionConstant.STATUS_CODE_FAILURE
        }

        return AiActionConstant.STATUS_CODE_FAILURE

    }

    /**
     * Reports the AOD setting as 1 when enabled and 0 when disabled.
     */
    private fun getAodStatus(): Int {
        val result: Int =
            if (Utils.isAodSettingsEnabled(context)) {
                1
            } else 0
        return result
    }

    /**
     * Looks only at the top activity of the first task from getRunningTasks(1) and compares its
     * class name.
     */
    private fun isInAodSettingsActivity(): Boolean {
        val actMgr = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tI = actMgr.getRunningTasks(1)
        if (!tI.isEmpty()) {
            val cN = tI[0].topActivity
            return "com.miui.aod.settings.AodStyleCategoriesActivity" == cN?.className
        }
        return false
    }

    /**
     * Accepts the caller only if the first package for its uid equals a fixed package name and it
     * holds a fixed permission; a null context or a uid with no packages fails.
     */
    private fun checkPermissions(context: Context?): Boolean {
        val packages = context?.packageManager?.getPackagesForUid(Binder.getCallingUid())
        val pkg = if (packages != null && packages.isNotEmpty()) packages[0] else null
        return ("com.xiaomi.aicr" == pkg && context != null
                && context.checkCallingPermission("hyperos.permission.READ_AIACTION") == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * EXECUTE_ACTION is the only method name call executes; KEY_TYPE and KEY_IN name the extras
     * that hold the command URN and its JSON parameter.
     */
    companion object {
        private const val TAG = "AiActionAodProvider"
        const val EXECUTE_ACTION = "execute_action"
        const val ACTION_RESULT = "action_result"
        const val KEY_TYPE = "type"
        const val KEY_IN = "in"
    }
}
