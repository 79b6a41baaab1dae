/*
 * Reaches the hidden CrossWindowBlurListeners singleton and its isCrossWindowBlurEnabled query by
 * reflection. When a method is missing or the call throws, it logs a warning and returns null or
 * false instead.
 */
package com.miui.keyguard.shortcuts.utils

import android.view.CrossWindowBlurListeners

fun getCrossWindowBlurListenersInstanceByReflection():
		CrossWindowBlurListeners? {
	return try {
		val getInstanceMethod =
			CrossWindowBlurListeners::class.java
				.getDeclaredMethod("getInstance")
		getInstanceMethod.invoke(null)
				as CrossWindowBlurListeners
	} catch (t: Exception) {
		LogUtils.logW(
			"CrossWindowBlurListenersExt",
			"getCrossWindowBlurListenersInstanceByReflection failed: ${t.message}"
		)
		null
	}
}

fun CrossWindowBlurListeners.isCrossWindowBlurEnabledByRefection(): Boolean {
	return try {
		val isCrossWindowBlurEnabledMethod =
			CrossWindowBlurListeners::class.java
				.getDeclaredMethod("isCrossWindowBlurEnabled")
		// A null or non-Boolean result makes the cast throw, which the catch turns into false.
		isCrossWindowBlurEnabledMethod.invoke(this) as Boolean
	} catch (t: Exception) {
		LogUtils.logW(
			"CrossWindowBlurListenersExt",
			"isCrossWindowBlurEnabledByRefection failed: ${t.message}"
		)
		false
	}
}
