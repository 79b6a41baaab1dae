/*
 * A coroutine exception handler that only logs uncaught failures as warnings under the applier's
 * tag.
 */
package com.miui.keyguard.editor.edit.base

import android.util.Log

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The caller supplies the key; it must be CoroutineExceptionHandler.Key for coroutines to use this
 * element as their handler.
 */
class CropBitmapExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val applier: TemplateApplier
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.w(applier.TAG, "cropBitmapException: ", exception)
    }
}
