/*
 * Keeps in memory, per integer reason, the last template state recorded before a change. Each
 * entry can be read back once. For a reason, the first put wins. A get removes the entry, and the
 * clear methods drop one reason, several reasons or all of them.
 */
package com.miui.keyguard.editor.data.template

import android.util.Log

private const val TAG = "TemplateChangeRecorder"

class TemplateChangeRecorder {
    private val mLastStatusMemory = mutableMapOf<Int, StatusRecord?>()

    /**
     * 将上次模板状态存储到内存中
     */
    fun putLastStatusRecord(reason: Int, record: StatusRecord) {
        // The first record wins. A second put for the same reason is only logged and never
        // overwrites, so the earliest state stays until it is read or cleared.
        if (mLastStatusMemory.containsKey(reason)) {
            Log.d(TAG, "putLastStatusRecord: reason=$reason " +
                    "already have record=${mLastStatusMemory[reason]}")
        } else {
            Log.d(TAG, "putLastStatusRecord: reason=$reason record=$record")
            mLastStatusMemory[reason] = record
        }
    }

    /**
     * 获取对应原因的模板状态，获取后会移除
     */
    fun getLastStatusRecord(reason: Int): StatusRecord? {
        // Reading consumes the entry, so a second call with the same reason returns null until a
        // new put arrives.
        val record = mLastStatusMemory.remove(reason)
        Log.d(TAG, "getLastStatusMemory: reason=$reason record=$record")
        return record
    }

    /**
     * 清空所有的模板状态
     */
    fun clearAllRecord() {
        Log.d(TAG, "clearAllRecord: mLastStatusMemory=$mLastStatusMemory")
        mLastStatusMemory.clear()
    }

    /**
     * 将对应原因的模板记录移除
     */
    fun clearRecord(reason: Int) {
        // The removal runs inside the log message template, so deleting this log call would also
        // stop the record from being removed.
        Log.d(TAG, "clearRecord for reason=$reason " +
                "removeRecord=${mLastStatusMemory.remove(reason)}")
    }

    /**
     * 清空所有对应原因的模板记录
     */
    fun clearRecord(reasons: Array<Int>) {
        reasons.forEach {
            clearRecord(it)
        }
    }
}
