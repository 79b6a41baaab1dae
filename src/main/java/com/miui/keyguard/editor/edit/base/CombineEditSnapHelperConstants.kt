/*
 * Constants for snap scroll timing and the shape of the spline fling curve.
 */
package com.miui.keyguard.editor.edit.base

internal const val BASE_DURATION = 300
internal const val MAX_DURATION = 2000
internal const val INFLEXION = 0.35f
