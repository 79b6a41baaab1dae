/*
 * Decides whether background blur may be used, and applies blur and blend colors to views by
 * calling methods looked up by name through reflection. The two canUseBlur checks combine the
 * device flag, a blur setting and the model check. Each view helper fetches its method through
 * InvokeCache, invokes it, and catches any exception, so a platform lacking a method only logs an
 * error.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.provider.Settings
import android.util.Log
import android.view.View
import com.miui.clock.utils.DeviceConfig
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.EditorApplicationProxy
import java.lang.reflect.Method

/**
 * 用于判断设备是否支持背景模糊。
 *
 * 该函数通过检查以下三个条件来确定：
 * 1. 当前设备是否支持背景模糊（[DeviceUtil.BACKGROUND_BLUR_SUPPORTED]）。
 * 2. 是否启用了背景模糊（[EditorActivity.backgroundBlurEnable] 为 true）。
 * 3. 当前设备型号是否支持背景模糊（[DeviceConfig.supportBackgroundBlur] 返回 true）。
 *
 * 如果所有条件都满足，则返回 true，表示设备支持背景模糊。
 */
fun canUseBlur(): Boolean {
    // Uses the application context and EditorActivity.backgroundBlurEnable, rather than reading
    // the setting like the Context overload does.
    val isSupportModel = DeviceConfig.supportBackgroundBlur(EditorApplicationProxy.getApplication())
    Log.i("ViewUtil", "BACKGROUND_BLUR_SUPPORTED ${DeviceUtil.BACKGROUND_BLUR_SUPPORTED}， KEY_BLUR_ENABLE= ${EditorActivity.backgroundBlurEnable},isSupportModel = $isSupportModel")
    return DeviceUtil.BACKGROUND_BLUR_SUPPORTED && EditorActivity.backgroundBlurEnable && isSupportModel
}

/**
 * Reads the blur setting from Settings.Secure on every call, and treats a missing key as disabled
 * because the default is 0.
 */
fun canUseBlur(context: Context): Boolean {
    try {
        // DeviceConfig is refreshed first. If the library lacks this method, the NoSuchMethodError
        // is logged and the check still runs.
        DeviceConfig.updateBackgroundBlurEnabled(context)
    } catch (e: java.lang.NoSuchMethodError) {
        Log.e("ViewUtil", "canUseBlur: NoSuchMethodError")
    }
    val isSupportModel = DeviceConfig.supportBackgroundBlur(context)
    val backgroundBlurEnable = Settings.Secure.getInt(context.contentResolver, "background_blur_enable", 0) == 1
    Log.i("ViewUtil", "BACKGROUND_BLUR_SUPPORTED ${DeviceUtil.BACKGROUND_BLUR_SUPPORTED}， KEY_BLUR_ENABLE= $backgroundBlurEnable,isSupportModel = $isSupportModel")
    return DeviceUtil.BACKGROUND_BLUR_SUPPORTED && backgroundBlurEnable && isSupportModel
}
/**
 * 对视图进行模糊处理，并为其背景添加混合颜色。
 * 这个函数通过反射来调用 `View` 类中的方法来实现模糊和颜色混合。
 *
 * @receiver 要模糊的视图。
 * @param blendColors 一个包含颜色和混合模式的数组，用于调整模糊后背景的颜色。
 */
fun View.blurAndBlendBackground(blendColors: Array<BlendColorInfo>) {
    // Sets the view blur mode first, then adds one blend color per array entry in array order.
    setViewBlur(this)
    blendColors.forEach { addBackgroundBlendColor(this, it.blendColor, it.blendMode) }
}

/**
 * 设置视图的背景模糊模式和模糊半径。
 * 这个函数是扩展函数，用于对View对象进行特定的背景模糊处理。
 *
 * @param radius 模糊半径，即模糊效果的强度，不超过 100dp 对应的像素值。
 * @param blurMode 模糊模式，决定模糊效果的类型和算法。默认使用 [BlurMode.MODE1.mode] 模式。
 */
fun View.setBackgroundBlurMode(radius: Float, blurMode: Int = BlurMode.MODE1.mode) {
    try {
        // The mode is set before the radius. Both setters take an int and are looked up on the
        // view's runtime class with getMethod, so they must be public.
        InvokeCache.getOrCacheMethod("setMiBackgroundBlurMode") {
            javaClass.getMethod(it, Int::class.javaPrimitiveType)
        }.invoke(this, blurMode)

        InvokeCache.getOrCacheMethod("setMiBackgroundBlurRadius") {
            javaClass.getMethod(it, Int::class.javaPrimitiveType)
        }.invoke(this, radius.toInt().coerceAtMost(DensityUtils.dp2Px(100)).apply {
            Log.d("ViewUtil", "setBackgroundRenderEffect radius=$this")
        })
    } catch (e: Exception) {
        Log.e("ViewUtil", "blurBackground error", e)
    }
}

/**
 * Private helper used only by blurAndBlendBackground, with a default mode of 1.
 */
private fun setViewBlur(view: View, blurMode: Int = 1) {
    try {
        InvokeCache.getOrCacheMethod("setMiViewBlurMode") {
            view.javaClass.getMethod(it, Int::class.javaPrimitiveType)
        }.invoke(view, blurMode)
    } catch (e: Exception) {
        Log.e("ViewUtil", "addBackgroundBlendColor error", e)
    }
}

/**
 * Passes the blend color and the int value of the blend mode as the two arguments.
 */
private fun addBackgroundBlendColor(view: View, blendColor: Int, blendMode: BlendMode) {
    try {
        InvokeCache.getOrCacheMethod("addMiBackgroundBlendColor") {
            view.javaClass.getMethod(it, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        }.invoke(view, blendColor, blendMode.mode)
    } catch (e: Exception) {
        Log.e("ViewUtil", "addBackgroundBlendColor error", e)
    }
}

/**
 * Calls the view's no-argument clearMiBackgroundBlendColor by reflection. Any failure is logged,
 * not thrown.
 */
fun View.clearBackgroundBlendColor() {
    try {
        InvokeCache.getOrCacheMethod("clearMiBackgroundBlendColor") {
            javaClass.getMethod(it)
        }.invoke(this)
    } catch (e: Exception) {
        Log.e("ViewUtil", "clearBackgroundBlendColor error", e)
    }
}

fun View.clearBlurMode() {
    try {
        // Unlike setBackgroundBlurMode, this looks the method up with getDeclaredMethod on View
        // itself and makes it accessible, so a non-public declaration can still be invoked, here
        // with BlurMode.CLEAR.mode.
        val method: Method = InvokeCache.getOrCacheMethod("setMiBackgroundBlurMode") {
            View::class.java.getDeclaredMethod(it, Int::class.javaPrimitiveType)
        }
        method.isAccessible = true
        method.invoke(this, BlurMode.CLEAR.mode)
    } catch (e: Exception) {
        Log.e("ViewUtil", "clearBlurMode failed", e)
    }
}
