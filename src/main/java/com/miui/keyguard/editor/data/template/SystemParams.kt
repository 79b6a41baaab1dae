package com.miui.keyguard.editor.data.template

// 系统参数
data class SystemParams(val deviceType: Int, val osVersion: Int)
