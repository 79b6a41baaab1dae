/*
 * Pairs a mutable int with an onlySet flag; two wrappers are equal only when both fields match.
 */
package com.miui.keyguard.editor.viewmodel

data class IntWrapper(var intValue: Int, val onlySet: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IntWrapper) return false
        return intValue == other.intValue && onlySet == other.onlySet
    }

    override fun hashCode(): Int {
        return 31 * intValue.hashCode() + onlySet.hashCode()
    }
}
