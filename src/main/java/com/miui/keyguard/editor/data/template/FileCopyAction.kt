package com.miui.keyguard.editor.data.template

import com.miui.keyguard.editor.utils.FileUtil

import java.io.File

internal class FileCopyAction(
    private val target: String, private val srcFileString: String, private val forceSync: Boolean
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        // The target file is created before copying into it.
        FileUtil.makeFileExists(File(target))
        FileUtil.fastCopy(srcFileString, target, forceSync)
        // Success is judged by the target existing afterwards, not by the copy call.
        return FileUtil.isFileExist(target)
    }
}
