/*
 * Immutable pair of an event type code and an optional payload, with value equality over both. The
 * hash is 31 × eventType + payload hash, with a null payload counted as 0; for example, eventType
 * 2 with null data hashes to 62.
 */
package com.miui.keyguard.editor.edit.base

class EditData(
    val eventType: Int,
    val data: Any?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is EditData) return false

        if (eventType != other.eventType) return false
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        var result = eventType
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EditData(eventType=$eventType, data=$data)"
    }


}
