package com.miui.keyguard.editor.viewmodel

/**
 * Only hierarchyStatus can change after construction; magicType stays fixed.
 */
data class StatusMemory(
    var hierarchyStatus : Int? = null,
    val magicType : Int? = null
){
    /**
     * Empty only when both fields are null; a zero value still counts as set.
     */
    fun isEmpty() : Boolean{
        return hierarchyStatus == null && magicType == null
    }

    fun isNotEmpty() : Boolean{
        return !isEmpty()
    }
}
