/*
 * Calls setWindowCrop, setCornerRadius and setMatrix on a SurfaceControl.Transaction through
 * reflection, each for a given SurfaceControl. The changes are only queued on the transaction, so
 * the caller still has to apply it. Failures are logged as errors and otherwise ignored, which
 * leaves the transaction without that change.
 */
package com.miui.keyguard.shortcuts.utils

import android.graphics.Matrix
import android.graphics.Rect
import android.view.SurfaceControl

fun SurfaceControl.Transaction.setWindowCropByReflection(surfaceControl: SurfaceControl, rect: Rect) {
    try {
        val method = SurfaceControl.Transaction::class.java.getDeclaredMethod("setWindowCrop", SurfaceControl::class.java, Rect::class.java)
        method.isAccessible = true
        method.invoke(this, surfaceControl, rect)
    } catch (e: Exception) {
        LogUtils.logE("AnimationUtils", "reflect setWindowCrop error: $e")
    }
}

fun SurfaceControl.Transaction.setCornerRadiusByReflection(surfaceControl: SurfaceControl, radius: Float) {
    try {
        // Float::class.javaPrimitiveType is float.class, so the lookup matches
        // setCornerRadius(SurfaceControl, float).
        val method = SurfaceControl.Transaction::class.java.getDeclaredMethod("setCornerRadius", SurfaceControl::class.java, Float::class.javaPrimitiveType)
        method.isAccessible = true
        method.invoke(this, surfaceControl, radius)
    } catch (e: Exception) {
        LogUtils.logE("AnimationUtils", "reflect setCornerRadius error: $e")
    }
}

/**
 * The float array is passed unchanged as the third argument of setMatrix, alongside the Matrix.
 */
fun SurfaceControl.Transaction.setMatrixByReflection(surfaceControl: SurfaceControl, matrix: Matrix, floatArray: FloatArray) {
    try {
        val method = SurfaceControl.Transaction::class.java.getDeclaredMethod("setMatrix", SurfaceControl::class.java, Matrix::class.java, FloatArray::class.java)
        method.isAccessible = true
        method.invoke(this, surfaceControl, matrix, floatArray)
    } catch (e: Exception) {
        LogUtils.logE("AnimationUtils", "reflect setMatrix error: $e")
    }
}
