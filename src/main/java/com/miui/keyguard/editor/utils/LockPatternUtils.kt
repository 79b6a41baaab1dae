/*
 * Reads and writes the lock-screen owner info text through reflection on the hidden platform class
 * com.android.internal.widget.LockPatternUtils. Each public function builds a fresh instance from
 * the context, then looks up the platform methods by name and calls them with the current user's
 * id. Any reflection failure is caught and logged, so callers get null or nothing happens, never
 * an exception.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.os.UserHandle
import android.text.TextUtils
import android.util.Log

object LockPatternUtils {

    private fun getLockPatternUtils(context: Context): Any? {
        return try {
            // Every call builds a new instance through the non-public constructor, made accessible
            // first; a missing class or constructor yields null.
            val lockPatternUtilClass = Class.forName("com.android.internal.widget.LockPatternUtils")
            val lockPatternUtilConstructor =
                lockPatternUtilClass.getDeclaredConstructor(Context::class.java)
            lockPatternUtilConstructor.isAccessible = true
            lockPatternUtilConstructor.newInstance(context)
        } catch (e: Exception) {
            Log.e("LockPatternUtils", "getLockPatternUtils catch a exception : ${e.message}")
            null
        }
    }

    fun getOwnerInfo(context: Context): String? {
        return try {
            var result: String? = null
            // If no instance was built, let is skipped and null is returned; otherwise the
            // lambda's last expression, result, is returned.
            getLockPatternUtils(context)?.let { lockPatternUtils ->
                val isDeviceOwnerInfoEnabled =
                    lockPatternUtils.javaClass.getDeclaredMethod("isDeviceOwnerInfoEnabled")
                isDeviceOwnerInfoEnabled.isAccessible = true
                val isDeviceOwnerInfoEnabledResult = isDeviceOwnerInfoEnabled.invoke(lockPatternUtils)

                val isOwnerInfoEnabled = lockPatternUtils.javaClass.getDeclaredMethod(
                    "isOwnerInfoEnabled",
                    Int::class.javaPrimitiveType
                )
                isOwnerInfoEnabled.isAccessible = true
                val isOwnerInfoEnabledResult = isOwnerInfoEnabled.invoke(lockPatternUtils, UserHandle.myUserId())

                // invoke returns Any?, so == true treats null or a non-Boolean as false; device
                // owner info wins, and result stays null when neither flag is true.
                if (isDeviceOwnerInfoEnabledResult == true) {
                    result = lockPatternUtils.javaClass.getDeclaredMethod(
                        "getDeviceOwnerInfo"
                    ).apply {
                        isAccessible = true
                    }.invoke(lockPatternUtils)?.toString()
                } else if (isOwnerInfoEnabledResult == true) {
                    result = lockPatternUtils.javaClass.getDeclaredMethod(
                        "getOwnerInfo",
                        Int::class.javaPrimitiveType
                    ).apply {
                        isAccessible = true
                    }.invoke(lockPatternUtils, UserHandle.myUserId())?.toString()

                }
                result
            }
        } catch (e: Exception) {
            Log.e("LockPatternUtils", "getOwnerInfo catch a exception : ${e.message}")
            null
        }
    }

    fun setOwnerInfo(context: Context, infoString: String) {
        try {
            // The flag is written before the text and is false for an empty string, so clearing
            // the text also disables it; if that first call throws, the text is left unchanged.
            getLockPatternUtils(context)?.let { lockPatternUtils ->
                lockPatternUtils.javaClass.getDeclaredMethod(
                    "setOwnerInfoEnabled",
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                ).apply {
                    isAccessible = true
                }.invoke(lockPatternUtils, !TextUtils.isEmpty(infoString), UserHandle.myUserId())

                lockPatternUtils.javaClass.getDeclaredMethod(
                    "setOwnerInfo",
                    String::class.java,
                    Int::class.javaPrimitiveType
                ).apply {
                    isAccessible = true
                }.invoke(lockPatternUtils, infoString, UserHandle.myUserId())
            }
        } catch (e: Exception) {
            Log.e("LockPatternUtils", "setOwnerInfo catch a exception : ${e.message}")
        }

    }
}
