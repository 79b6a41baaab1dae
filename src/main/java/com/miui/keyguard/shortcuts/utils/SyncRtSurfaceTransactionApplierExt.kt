/*
 * Builds and applies SyncRtSurfaceTransactionApplier surface updates through reflection. The
 * expected order is to create an applier for a view and a builder for a SurfaceControl, chain the
 * with* calls for alpha, matrix, window crop and corner radius, call buildByReflection, and then
 * hand the params to scheduleApplyByReflection. The constructors, with* calls and build log a
 * warning and return null on failure. A caller chaining them with ?. therefore loses every later
 * step after the first failure. scheduleApplyByReflection only logs and returns.
 */
package com.miui.keyguard.shortcuts.utils

import android.graphics.Matrix
import android.graphics.Rect
import android.view.SurfaceControl
import android.view.SyncRtSurfaceTransactionApplier
import android.view.View

fun newSyncRtSurfaceTransactionApplierByReflection(targetView: View): SyncRtSurfaceTransactionApplier? {
    try {
        // This matches only a constructor whose single parameter is exactly View. Setting
        // isAccessible lets a non-public constructor be called.
        val constructor = SyncRtSurfaceTransactionApplier::class.java.getDeclaredConstructor(View::class.java)
        constructor.isAccessible = true
        // If the constructor itself throws, newInstance wraps the exception in
        // InvocationTargetException, which the catch below handles.
        return constructor.newInstance(targetView)
    } catch (e: Exception) {
        LogUtils.logW("yncRtSurfaceTransactionApplierExt", "newSyncRtSurfaceTransactionApplierByReflection failed: ${e.message}")
        return null
    }
}

fun newSyncRtSurfaceTransactionApplierSurfaceParamsBuilderByReflection(surfaceControl: SurfaceControl): SyncRtSurfaceTransactionApplier.SurfaceParams.Builder? {
    try {
        val constructor = SyncRtSurfaceTransactionApplier.SurfaceParams.Builder::class.java.getDeclaredConstructor(SurfaceControl::class.java)
        constructor.isAccessible = true
        return constructor.newInstance(surfaceControl)
    } catch (e: Exception) {
        LogUtils.logW("yncRtSurfaceTransactionApplierExt", "newSyncRtSurfaceTransactionApplierSurfaceParamsBuilderByReflection failed: ${e.message}")
        return null
    }
}

fun SyncRtSurfaceTransactionApplier.scheduleApplyByReflection(vararg params: SyncRtSurfaceTransactionApplier.SurfaceParams) {
    try {
        // A Java varargs method appears to reflection as taking one SurfaceParams[] parameter, so
        // the lookup names that array type.
        val declaredMethod =
            SyncRtSurfaceTransactionApplier::class.java.getDeclaredMethod("scheduleApply", *arrayOf<Class<*>>(Array<SyncRtSurfaceTransactionApplier.SurfaceParams>::class.java))
        declaredMethod.isAccessible = true
        // The whole array is passed as the single varargs argument of scheduleApply
        declaredMethod.invoke(this, params as Array<SyncRtSurfaceTransactionApplier.SurfaceParams>?)
    } catch (e: Exception) {
        // A failure here means the params are never applied, and the caller gets no signal apart
        // from this log line.
        LogUtils.logW("yncRtSurfaceTransactionApplierExt", "scheduleApplyByReflection failed: ${e.message}")
    }
}

fun SyncRtSurfaceTransactionApplier.SurfaceParams.Builder.withAlphaByReflection(alpha: Float): SyncRtSurfaceTransactionApplier.SurfaceParams.Builder? {
    try {
        // Float::class.javaPrimitiveType is float.class, so this matches withAlpha(float) and not
        // a boxed Float overload. invoke unboxes the argument.
        val declaredMethod =
            SyncRtSurfaceTransactionApplier.SurfaceParams.Builder::class.java.getDeclaredMethod("withAlpha", *arrayOf<Class<*>>(Float::class.javaPrimitiveType!!))
        declaredMethod.isAccessible = true
        // The builder returned by withAlpha is passed back so that calls can chain. If invoke
        // returns null, the non-null cast throws, and the catch turns that into null.
        return declaredMethod.invoke(this, *arrayOf(alpha)) as SyncRtSurfaceTransactionApplier.SurfaceParams.Builder
    } catch (e: Exception) {
        LogUtils.logW("yncRtSurfaceTransactionApplierExt", "withAlphaByReflection failed: ${e.message}")
        return null
    }
}

fun SyncRtSurfaceTransactionApplier.SurfaceParams.Builder.withMatrixByReflection(matrix: Matrix): SyncRtSurfaceTransactionApplier.SurfaceParams.Builder? {
    try {
        val declaredMethod =
            SyncRtSurfaceTransactionApplier.SurfaceParams.Builder::class.java.getDeclaredMethod("withMatrix", *arrayOf<Class<*>>(Matrix::class.java))
        declaredMethod.isAccessible = true
        return declaredMethod.invoke(this, *arrayOf(matrix)) as SyncRtSurfaceTransactionApplier.SurfaceParams.Builder
    } catch (e: Exception) {
        LogUtils.logW("yncRtSurfaceTransactionApplierExt", "withMatrixByReflection failed: ${e.message}")
        return null
    }
}

/**
 * Works like the other with* wrappers. The Rect is passed as given, and a null result means the
 * crop was not set.
 */
fun SyncRtSurfaceTransactionApplier.SurfaceParams.Builder.withWindowCropByReflection(rect: Rect): SyncRtSurfaceTransactionApplier.SurfaceParams.Builder? {
    try {
        val declaredMethod =
            SyncRtSurfaceTransactionApplier.SurfaceParams.Builder::class.java.getDeclaredMethod("withWindowCrop", *arrayOf<Class<*>>(Rect::class.java))
        declaredMethod.isAccessible = true
        return declaredMethod.invoke(this, *arrayOf(rect)) as SyncRtSurfaceTransactionApplier.SurfaceParams.Builder
    } catch (e: Exception) {
        LogUtils.logW("yncRtSurfaceTransactionApplierExt", "withWindowCropByReflection failed: ${e.message}")
        return null
    }
}

fun SyncRtSurfaceTransactionApplier.SurfaceParams.Builder.withCornerRadiusByReflection(radius: Float): SyncRtSurfaceTransactionApplier.SurfaceParams.Builder? {
    try {
        val declaredMethod =
            SyncRtSurfaceTransactionApplier.SurfaceParams.Builder::class.java.getDeclaredMethod("withCornerRadius", *arrayOf<Class<*>>(Float::class.javaPrimitiveType!!))
        declaredMethod.isAccessible = true
        return declaredMethod.invoke(this, *arrayOf(radius)) as SyncRtSurfaceTransactionApplier.SurfaceParams.Builder
    } catch (e: Exception) {
        LogUtils.logW("yncRtSurfaceTransactionApplierExt", "withCornerRadiusByReflection failed: ${e.message}")
        return null
    }
}

fun SyncRtSurfaceTransactionApplier.SurfaceParams.Builder.buildByReflection(): SyncRtSurfaceTransactionApplier.SurfaceParams? {
    try {
        // build takes no arguments, so no parameter types are listed.
        val declaredMethod = SyncRtSurfaceTransactionApplier.SurfaceParams.Builder::class.java.getDeclaredMethod("build")
        declaredMethod.isAccessible = true
        // The result is the finished SurfaceParams that scheduleApplyByReflection expects.
        return declaredMethod.invoke(this) as SyncRtSurfaceTransactionApplier.SurfaceParams
    } catch (e: Exception) {
        LogUtils.logW("yncRtSurfaceTransactionApplierExt", "buildByReflection failed: ${e.message}")
        return null
    }
}
