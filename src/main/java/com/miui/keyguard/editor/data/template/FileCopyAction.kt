package com.miui.keyguard.editor.data.template

import com.miui.keyguard.editor.utils.FileUtil

import java.io.File

internal class FileCopyAction(
    private val target: String, private val srcFileString: String, private val forceSync: Boolean
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        // The target file is created before copying into it.
        FileUtil.makeFileExists(File(target))
        val copied = FileUtil.fastCopy(srcFileString, target, forceSync)
        // Success needs both the copy call and the target existing afterwards.
        return copied && FileUtil.isFileExist(target)
    }
}
