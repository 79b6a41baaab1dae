/*
 * Backs up and restores always-on display settings through a cloud settings backup interface.
 * onBackupSettings reads the enable state, show style, power-save permission and the current
 * category name and parameter through Utils, then stores them as one JSON object under a single
 * DataPackage key. onRestoreSettings reads that object back and writes each setting only when its
 * key is present. The show style passes through verification, and the category must pass a
 * supported-category check. Both directions use the same companion key constants.
 */
package com.miui.aod.backup

import android.content.Context
import android.util.Log
import com.miui.aod.Utils
import com.miui.aod.category.CategoryConstants
import com.xiaomi.settingsdk.backup.ICloudBackup
import com.xiaomi.settingsdk.backup.data.DataPackage
import org.json.JSONObject

class AodPadBackupImpl : ICloudBackup {
    override fun onBackupSettings(context: Context, dp: DataPackage?) {
        // A null package ends the backup without writing anything.
        dp ?: return
        val settings = JSONObject()
        settings.put(KEY_AOD_ENABLE, Utils.isAodEnable(context));
        settings.put(KEY_SHOW_MODE, Utils.getShowStyle(context));
        settings.put(KEY_PERMIT_DISABLE_AOD_IN_POWER_SAVE_MODE, Utils.disableAodInPowerSaveModePermitted(context));
        val currentCategoryName = Utils.getAodUsingCategoryName(context)
        settings.put(KEY_CATEGORY_NAME, currentCategoryName);
        settings.put(KEY_CATEGORY_PARAM, Utils.getAodUsingCategoryParam(context, currentCategoryName));
        Log.i(TAG, "onBackupSettings $settings")
        dp.addKeyJson(JSON_KEY_AOD_SETTINGS, settings)
    }

    override fun onRestoreSettings(context: Context, dp: DataPackage?, version: Int) {
        val settingItem = dp?.get(JSON_KEY_AOD_SETTINGS)
        // Restore returns quietly when the package, the entry or its value is missing, and a value
        // that is not a JSONObject is skipped below.
        val value = settingItem?.value ?: return
        Log.i(TAG, "onRestoreSettings value:$value")
        if (value is JSONObject) {
            if (value.has(KEY_AOD_ENABLE)) {
                Utils.setAodEnable(context, value.optBoolean(KEY_AOD_ENABLE, false))
                // 同时按备份的值记录用户设置状态
                Utils.setAodModeUserSet(context, value.optBoolean(KEY_AOD_ENABLE, false))
            }
            // 恢复常显样式
            if (value.has(KEY_SHOW_MODE)) {
                val defaultShowStyle = Utils.getDefaultShowStyle(context)
                onRestoreShowStyle(context, value.optInt(KEY_SHOW_MODE, defaultShowStyle))
            }
            // 低电量是否关息屏
            if (value.has(KEY_PERMIT_DISABLE_AOD_IN_POWER_SAVE_MODE)) {
                Utils.setDisableAodInPowerSaveModePermitted(context,
                    value.optBoolean(KEY_PERMIT_DISABLE_AOD_IN_POWER_SAVE_MODE, true))
            }
            // Both keys must be present, so a backup holding only the name or only the parameter
            // restores no category.
            if (value.has(KEY_CATEGORY_NAME) && value.has(KEY_CATEGORY_PARAM)) {
                val categoryName = value.optString(KEY_CATEGORY_NAME,
                    CategoryConstants.getDefaultCategoryName(context))
                val categoryParam = value.optString(KEY_CATEGORY_PARAM, "{}")
                onRestoreCategoryInfo(context, categoryName, categoryParam)
            }
        }
    }

    private fun onRestoreShowStyle(context: Context, style: Int) {
        // The backed-up style goes through verifyShowStyle before it is saved.
        val showStyle = Utils.verifyShowStyle(context, style)
        // 恢复当前显示样式
        Utils.setShowStyle(context, showStyle)
    }


    private fun onRestoreCategoryInfo(context: Context?, categoryName: String, categoryParam: String) {
        // 只恢复支持的类型
        if (categoryName !in SUPPORT_CATEGORIES) {
            Log.w(TAG, "onRestoreCategoryInfo not support category: $categoryName, value: $categoryParam")
            return
        }
        Utils.setAodUsingCategory(context, categoryName, categoryParam)
        // Linkage would map to state 1 and every other name to 2. Because only big_time passes the
        // check above, a restored category writes 2.
        Utils.setAodUsingStyleState(context, if ("Linkage" == categoryName) 1 else 2)
    }

    override fun getCurrentVersion(context: Context): Int {
        // The version is fixed at 1, and onRestoreSettings does not read the version it is given.
        return 1
    }

    companion object {
        private const val TAG = "AodPadBackupImpl"

        /**
         * All backed-up settings share this one DataPackage key, which backup writes and restore
         * reads.
         */
        private const val JSON_KEY_AOD_SETTINGS = "json_key_aod_Settings_pad"

        private const val KEY_AOD_ENABLE = "setting_aod_enable"
        private const val KEY_SHOW_MODE = "setting_show_mode"
        private const val KEY_PERMIT_DISABLE_AOD_IN_POWER_SAVE_MODE = "setting_permit_disable_aod_in_power_save_mode"
        private const val KEY_CATEGORY_NAME = "setting_category_name"
        private const val KEY_CATEGORY_PARAM = "setting_category_param"

        /**
         * Only names listed here are restored. For example, a backup naming Linkage is logged and
         * dropped.
         */
        private val SUPPORT_CATEGORIES = arrayOf("big_time")
    }
}
