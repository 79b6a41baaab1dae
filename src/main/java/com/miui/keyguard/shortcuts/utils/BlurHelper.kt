/*
 * Applies window background blur to a view root surface through SurfaceControl transactions,
 * calling hidden platform methods by reflection. The companion checks blur support on every call
 * from two system properties, the high-end graphics flag and the cross-window blur setting. Each
 * instance remembers the last applied radius, so early wakeup starts when blur rises from zero and
 * ends when it falls back to zero. Reflection failures are logged and count as unsupported or are
 * skipped.
 */
package com.miui.keyguard.shortcuts.utils

import android.app.ActivityManager
import android.os.SystemProperties
import android.util.MathUtils
import android.view.CrossWindowBlurListeners
import android.view.SurfaceControl

class BlurHelper {
	companion object {

		/**
		 * Looked up once when the companion is first loaded; if the lookup fails it is null, which
		 * makes supportsBlursOnWindows return false.
		 */
		private val crossWindowBlurListeners: CrossWindowBlurListeners? =
			getCrossWindowBlurListenersInstanceByReflection()

		fun supportsBlursOnWindows(): Boolean {
			return SystemProperties.getBoolean(
				"ro.surface_flinger.supports_background_blur",
				false
			) && isHighEndGfxByReflection() && crossWindowBlurListeners?.isCrossWindowBlurEnabledByRefection() == true && !SystemProperties.getBoolean(
				"persist.sysui.disableBlur",
				false
			)
		}

		fun isHighEndGfxByReflection(): Boolean {
			try {
				val isHighEndGfxMethod =
					ActivityManager::class.java.getDeclaredMethod("isHighEndGfx")
				isHighEndGfxMethod.setAccessible(true)
				return isHighEndGfxMethod.invoke(null) as Boolean
			} catch (t: Exception) {
				LogUtils.logE("BlurHelper", "reflect setTrustedOverlay error: $t")
				return false
			}
		}
	}

	private val minBlurRadius = 1
	private val maxBlurRadius = 100
	private var lastAppliedBlur = 0
	private var earlyWakeupEnabled = false


	fun applyBlur(viewRootSurface: SurfaceControl?, blur: Int, opaque: Boolean) {
		if (viewRootSurface == null || !viewRootSurface.isValid) {
			return
		}
		SurfaceControl.Transaction()
			.use { surfaceTransaction ->
				if (supportsBlursOnWindows()) {
					setBackgroundBlurRadiusByReflection(
						surfaceTransaction,
						viewRootSurface,
						blur
					)
					// Example: going from 0 to 40 starts early wakeup, 40 to 60 changes nothing,
					// and 60 to 0 ends it; the flag keeps each start paired with one end.
					if (!earlyWakeupEnabled && lastAppliedBlur == 0 && blur != 0) {
						setEarlyWakeupStartByReflection(surfaceTransaction)
						earlyWakeupEnabled = true
					}
					if (earlyWakeupEnabled && lastAppliedBlur != 0 && blur == 0) {
						setEarlyWakeupEndByReflection(surfaceTransaction)
						earlyWakeupEnabled = false
					}
					lastAppliedBlur = blur
				}
				// Opacity is set and the transaction applied even when blur is unsupported, in
				// which case lastAppliedBlur is left unchanged.
				surfaceTransaction.setOpaque(viewRootSurface, opaque);
				surfaceTransaction.apply()
			}
	}

	fun blurRadiusOfRatio(ratio: Float): Float {
		// Zero means no blur; any other ratio goes through lerp, so 0.5 gives 1 + 99 * 0.5 = 50.5,
		// and a tiny nonzero ratio still yields about 1.
		if (ratio == 0f) {
			return 0f
		}
		return MathUtils.lerp(minBlurRadius.toFloat(), maxBlurRadius.toFloat(), ratio)
	}

	private fun setEarlyWakeupStartByReflection(transaction: SurfaceControl.Transaction) {
		try {
			val setEarlyWakeupStartMethod =
				SurfaceControl.Transaction::class.java.getDeclaredMethod("setEarlyWakeupStart")
			setEarlyWakeupStartMethod.isAccessible = true
			setEarlyWakeupStartMethod.invoke(transaction)
		} catch (t: Exception) {
			LogUtils.logE("BlurHelper", "reflect setEarlyWakeupStart error: $t")
		}
	}

	private fun setEarlyWakeupEndByReflection(transaction: SurfaceControl.Transaction) {
		try {
			val setEarlyWakeupStartMethod =
				SurfaceControl.Transaction::class.java.getDeclaredMethod("setEarlyWakeupEnd")
			setEarlyWakeupStartMethod.isAccessible = true
			setEarlyWakeupStartMethod.invoke(transaction)
		} catch (t: Exception) {
			LogUtils.logE("BlurHelper", "reflect setEarlyWakeupEnd error: $t")
		}
	}

	private fun setBackgroundBlurRadiusByReflection(
		transaction: SurfaceControl.Transaction,
		leash: SurfaceControl?,
		blur: Int,
	) {
		try {
			val setBackgroundBlurRadiusMethod =
				SurfaceControl.Transaction::class.java.getDeclaredMethod(
					"setBackgroundBlurRadius",
					SurfaceControl::class.java,
					Int::class.javaPrimitiveType
				)
			setBackgroundBlurRadiusMethod.isAccessible = true
			setBackgroundBlurRadiusMethod.invoke(transaction, leash, blur)
		} catch (t: Exception) {
			LogUtils.logE("BlurHelper", "reflect setBackgroundBlurRadius error: $t")
		}
	}
}
