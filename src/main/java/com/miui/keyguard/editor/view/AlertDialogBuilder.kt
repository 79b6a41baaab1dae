/*
 * Builds the editor's alert dialogs. The style is light or dark by default. Every show listener is
 * wrapped so that the builder context's base context is also told when the dialog shows, if it
 * implements OnShowListener. Construction installs that wrapper and then loads a fixed set of
 * light-theme drawables, colors, layouts, transitions and an interpolator, discarding the results.
 */
package com.miui.keyguard.editor.view

import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.res.Resources
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.animation.AnimationUtils

import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2

import com.miui.keyguard.editor.R

import miuix.appcompat.app.AlertDialog

/**
 * The default style is chosen once, at construction. A style passed in explicitly overrides it.
 */
class AlertDialogBuilder(context: Context, style: Int = if (isDarkMode(context)) R.style.KgAlertDialogDark else R.style.KgAlertDialog) : AlertDialog.Builder(context,style) {
    var userGuidanceViewPager: ViewPager2? = null

    init {
        // installs the wrapping listener that also notifies the base context
        setOnShowListener(null)
        // This runs on the constructing thread for every new builder.
        preloadResourceForDialog()
    }

    /**
     * Each call replaces the earlier listener through super. The wrapper calls the base context
     * first and then the given listener, so null leaves only the base-context notification. The
     * base context is reached only when the builder's context is a ContextWrapper.
     */
    override fun setOnShowListener(listener: DialogInterface.OnShowListener?): AlertDialog.Builder {
        return super.setOnShowListener { di ->
            ((context as? ContextWrapper)?.baseContext as? DialogInterface.OnShowListener)?.onShow(di)
            listener?.onShow(di)
        }
    }

    /**
     * Every load's result is thrown away; only the side effects of loading remain.
     */
    private fun preloadResourceForDialog() {
        val drawables = intArrayOf(
            R.drawable.miuix_appcompat_dialog_round_bg_light,
            R.drawable.miuix_appcompat_scrollbar_thumb_vertical_light,
            R.drawable.miuix_appcompat_dialog_default_btn_bg_light_smooth,
            R.drawable.miuix_appcompat_dialog_default_btn_bg_primary_light_smooth
        )
        val colors = intArrayOf(
            R.color.miuix_appcompat_action_bar_title_text_light,
            R.color.miuix_appcompat_secondary_text_light,
            R.color.miuix_appcompat_normal_text_light,
            R.color.miuix_appcompat_secondary_text_light,
            R.color.miuix_appcompat_btn_bg_color_light,
            R.color.miuix_appcompat_button_text_light,
            R.color.miuix_appcompat_btn_bg_primary_color_light
        )
        val layouts = intArrayOf(
            R.layout.miuix_appcompat_alert_dialog,
            R.layout.miuix_appcompat_alert_dialog_dim_bg
        )
        val transitions = intArrayOf(
            android.R.transition.fade,
            android.R.transition.move
        )
        val interpolators = intArrayOf(
            android.R.interpolator.linear_out_slow_in
        )
        // Drawables and colors are resolved against the builder context's theme.
        context.resources.apply {
            for (drawable in drawables) {
                ResourcesCompat.getDrawable(this, drawable, context.theme)
            }
            for (color in colors) {
                ResourcesCompat.getColor(this, color, context.theme)
            }
            for (layout in layouts) {
                // Layouts are inflated with no parent, and the views are dropped.
                LayoutInflater.from(context).inflate(layout, null)
            }
            for (transition in transitions) {
                TransitionInflater.from(context).inflateTransition(transition)
            }

            for (interpolator in interpolators) {
                AnimationUtils.loadInterpolator(context, interpolator)
            }
        }
    }
}
