/*
 * Extension functions that show and hide Android views, either at once or by fading alpha with
 * Folme. alphaAnim and switchApplyBtnWithAnim each force a start alpha, animate to the target
 * alpha, and when a hide completes they set the view GONE and put alpha back to 1, so a later
 * plain visibility change shows an opaque view. The view's tag holds the shared state: a marker
 * string while a hide is running, and in switchApplyBtnWithAnim also while a show is running.
 * Later calls read it to skip repeats, and setting it replaces any other tag on the view.
 */
package com.miui.keyguard.editor.settings.util

import android.util.Log
import android.view.View
import android.widget.TextView
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager

/**
 * The show and hide eases differ only in their last argument, so they get different timings.
 */
private val showEase = EaseManager.getStyle(-2, 1f, 0.35f)

private val hideEase = EaseManager.getStyle(-2, 1f, 0.15f)

/**
 * An INVISIBLE or GONE view counts as transparent whatever its alpha is.
 */
fun View.isNoTransparent() = visibility == View.VISIBLE && alpha > 0f

/**
 * The view stays VISIBLE and keeps its place in the layout, but nothing of it is drawn.
 */
fun View.fakeHide() {
    visibility = View.VISIBLE
    if (alpha > 0f) {
        alpha = 0f
    }
}

fun View.hideByAlphaAnim(callback: () -> Unit = {}) {
    // An already hidden view gets no animation, and the callback runs at once.
    if (visibility == View.INVISIBLE || visibility == View.GONE) {
        callback()
        return
    }
    alphaAnim(false, callback)
}

fun View.showByAlphaAnim(callback: () -> Unit = {}) {
    // Visibility is set before the fade so the fade can be seen; when alpha is already 1 nothing
    // animates and the callback is not called.
    visibility = View.VISIBLE
    if (alpha < 1f) {
        alphaAnim(true, callback)
    }
}

fun View.show() {
    visibility = View.VISIBLE
    if (alpha < 1f) {
        alpha = 1f
    }
}

fun View.hide() {
    visibility = View.GONE
}

fun View.alphaAnim(show: Boolean, callback: () -> Unit) {
    val folme = Folme.useAt(this)
    val config = AnimConfig()
        .addListeners(object : TransitionListener() {

            override fun onBegin(toTag: Any?) {
                super.onBegin(toTag)
                if (show) {
                    visibility = View.VISIBLE
                } else {
                    // switchApplyBtnWithAnim reads this marker to skip a second hide request.
                    tag = "isHideAnimating"
                }
            }

            override fun onCancel(toTag: Any?) {
                super.onCancel(toTag)
                if (!show) {
                    tag = null
                }
                callback()
            }

            override fun onComplete(toTag: Any?) {
                super.onComplete(toTag)
                if (show) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                    // Alpha goes back to 1 after the view is GONE, so making it visible later does
                    // not leave it invisible at alpha 0.
                    alpha = 1f
                    tag = null
                }
                callback()
            }
        })
    // setTo jumps to the start alpha first, so a half-faded view snaps to 0 for a show or 1 for a
    // hide before it animates.
    val startState = AnimState().add(ViewProperty.ALPHA, if (show) 0f else 1f)
    val targetState = AnimState().add(ViewProperty.ALPHA, if (show) 1f else 0f)
    folme.state().setEase(if (show) showEase else hideEase).setTo(startState).to(targetState, config)
}

fun View.switchApplyBtnWithAnim(show: Boolean) {
    Log.d("ViewUtil", "${(this as? TextView)?.text} is show=$show alpha=${this.alpha}, isVisible=${this.visibility == View.VISIBLE}")
    when (show) {
        // A show is skipped when the view is already fully shown or a show is running; a show
        // requested during a running hide still goes ahead.
        true -> if (visibility == View.VISIBLE && alpha == 1f) {
            return
        } else if ((tag as? String) == "isShowAnimating") {
            return
        }

        // Only GONE skips a hide, so an INVISIBLE view still runs the fade and ends up GONE.
        false -> if (visibility == View.GONE) {
            return
        } else if ((tag as? String) == "isHideAnimating") {
            return
        }
    }

    val folme = Folme.useAt(this)
    val config = AnimConfig()
        .addListeners(object : TransitionListener() {

            override fun onBegin(toTag: Any?) {
                super.onBegin(toTag)
                if (show) {
                    visibility = View.VISIBLE
                    tag = "isShowAnimating"
                } else {
                    tag = "isHideAnimating"
                }
                Log.d(
                    "ViewUtil",
                    "onBegin ${(this@switchApplyBtnWithAnim as? TextView)?.text}  alpha=${this@switchApplyBtnWithAnim.alpha}, isVisible=${this@switchApplyBtnWithAnim.visibility == View.VISIBLE}, tag=${this@switchApplyBtnWithAnim.tag}"
                )
            }

            override fun onCancel(toTag: Any?) {
                super.onCancel(toTag)
                // A cancelled run only clears the marker; visibility and alpha stay wherever the
                // animation stopped.
                tag = null
                Log.d(
                    "ViewUtil",
                    "onCancel ${(this@switchApplyBtnWithAnim as? TextView)?.text}  alpha=${this@switchApplyBtnWithAnim.alpha}, isVisible=${this@switchApplyBtnWithAnim.visibility == View.VISIBLE}, tag=${this@switchApplyBtnWithAnim.tag}"
                )
            }

            override fun onComplete(toTag: Any?) {
                super.onComplete(toTag)
                if (show) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                    alpha = 1f
                }
                tag = null
                Log.d(
                    "ViewUtil",
                    "onComplete ${(this@switchApplyBtnWithAnim as? TextView)?.text}  alpha=${this@switchApplyBtnWithAnim.alpha}, isVisible=${this@switchApplyBtnWithAnim.visibility == View.VISIBLE}, tag=${this@switchApplyBtnWithAnim.tag}"
                )
            }
        })
    val startState = AnimState().add(ViewProperty.ALPHA, if (show) 0f else 1f)
    val targetState = AnimState().add(ViewProperty.ALPHA, if (show) 1f else 0f)
    folme.state().setEase(if (show) showEase else hideEase).setTo(startState).to(targetState, config)
}
