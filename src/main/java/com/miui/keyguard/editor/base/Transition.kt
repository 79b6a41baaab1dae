/*
 * Builds Folme animation configs from a speed and an ease, and adds touch tint feedback to views.
 * The overloads chain down to two workers. One-argument getAnimConfig uses speed 1, and
 * getDefaultConfig uses speed 0.95 and ease 0.3. doTintAnim defaults the touch view to the
 * animated view, the tint mode to 0 and fodEnable to false.
 */
@file:JvmName("TransitionKt")

package com.miui.keyguard.editor.base

import android.view.View
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.utils.EaseManager

fun getAnimConfig(ease: Float): AnimConfig {
    return getAnimConfig(1f, ease)
}

fun getAnimConfig(speed: Float, ease: Float): AnimConfig {
    val config = AnimConfig()
    config.setEase(EaseManager.getStyle(-2, speed, ease))
    return config
}


fun getAnimConfig(speed: Float, ease: Float, listener: TransitionListener): AnimConfig {
    val config = AnimConfig()
    config.setEase(EaseManager.getStyle(-2, speed, ease))
    config.addListeners(listener)
    return config
}

fun getDefaultConfig(): AnimConfig {
    return getAnimConfig(0.95f, 0.3f)
}

fun getDefaultConfig(listener: TransitionListener): AnimConfig {
    return getAnimConfig(0.95f, 0.3f, listener)
}

fun doTintAnim(view: View) {
    doTintAnim(view, view)
}

fun doTintAnim(animView: View, touchView: View) {
    doTintAnim(animView, touchView, 0, false)
}

/**
 * Touches on touchView drive the effect shown on view; the scale factor of 1 and the given tint
 * mode decide how it looks.
 */
private fun doTintAnim(view: View, touchView: View, tintMode: Int, fodEnable: Boolean) {
    Folme.useAt(view).touch()
        .setTintMode(tintMode)
        .setScale(1f)
        .handleTouchOf(touchView, fodEnable)
}
