/*
 * Tags a worker's nullable Boolean result with its check type, exposed as a Supplier.
 */
package com.miui.keyguard.editor.utils

import java.util.function.Supplier

private class ScreenshotCalculateWorker(private val checkType: String, private val calculateWorker: CalculateWorker) :
    Supplier<Pair<String, Boolean?>> {
    override fun get(): Pair<String, Boolean?> {
        // Runs the worker again on every get call; nothing is stored here.
        return Pair(checkType, this.calculateWorker.get())
    }
}
