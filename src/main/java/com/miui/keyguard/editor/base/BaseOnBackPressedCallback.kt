/*
 * Back handler that pops the activity's fragment back stack while more than one entry remains and
 * finishes the activity otherwise; it starts out enabled.
 */
package com.miui.keyguard.editor.base

import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity

open class BaseOnBackPressedCallback(
    private val activity: FragmentActivity
) : OnBackPressedCallback(true) {

    private val tag = "BaseOnBackPressedCallback"

    override fun handleOnBackPressed() {
        Log.i(tag, "handleOnBackPressed")
        // Example: with one entry left, the activity finishes instead of popping down to an empty
        // container.
        if (activity.supportFragmentManager.backStackEntryCount > 1) {
            popBackStackImmediateSafely()
            Log.i(tag, "handleOnBackPressed popBackStack")
        } else {
            Log.i(tag, "handleOnBackPressed finish")
            activity.finish()
        }
    }

    private fun popBackStackImmediateSafely() {
        val fragmentManager = activity.supportFragmentManager
        val stateSaved = fragmentManager.isStateSaved
        val fragmentManagerDestroyed = fragmentManager.isDestroyed
        // popBackStackImmediate throws IllegalStateException after state is saved, so the pop is
        // skipped and the back press is consumed with no effect.
        if (stateSaved || fragmentManagerDestroyed) {
            Log.i(tag, "popBackStackImmediateSafely can't pop back stack $stateSaved $fragmentManagerDestroyed")
            return
        }
        fragmentManager.popBackStackImmediate()
    }
}
