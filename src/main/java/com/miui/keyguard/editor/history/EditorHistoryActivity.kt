/*
 * Shows the editor's history screen on top of EditorActivity, placing one HistoryFragment in the
 * fragment container and keeping the system bars matched to night mode. The night-mode flag
 * arrives through the getTheme override, which stores it, recolors the bars and passes the mode to
 * the fragment if one exists. The insets controller is created only in onCreate, so earlier
 * bar-appearance updates are skipped and then reapplied there. Back presses go to the fragment
 * first while it is visible.
 */
package com.miui.keyguard.editor.history

import android.os.Bundle
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.DeviceUtil

class EditorHistoryActivity : EditorActivity() {
    private var mNightMode = false
    private var windowInsetsController: WindowInsetsControllerCompat? = null
    private var historyFragment: HistoryFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // If getTheme ran before the controller existed, its appearance updates did nothing; this
        // reapplies the stored mode.
        updateStatusBarsColor(mNightMode)
        // miuix's ActionBar wraps the support bar; the home-as-up flag lives on the latter.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        setButtonBarVisbility(false)
    }

    override fun getTheme(nightMode: Boolean): Int {
        mNightMode = nightMode
        updateStatusBarsColor(mNightMode)
        // Null until navigateToFirstFragment runs, so theme changes before that reach only the
        // bars.
        historyFragment?.apply {
            updateTheme(nightMode)
        }
        return if (mNightMode) R.style.KgEditorHistoryActivityThemeDark
        else R.style.KgEditorHistoryActivityThemeLight
    }

    private fun updateStatusBarsColor(isNightMode: Boolean) {
        windowInsetsController?.apply {
            isAppearanceLightStatusBars = !isNightMode
        }

        windowInsetsController?.apply {
            isAppearanceLightNavigationBars = !isNightMode
        }

        // The navigation bar is painted solid black or white only without full-screen gesture
        // navigation; the flag is required for navigationBarColor to take effect.
        if (!DeviceUtil.isFullScreenGestureNav(this)) {
            window?.run {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                navigationBarColor = ContextCompat.getColor(
                    this@EditorHistoryActivity,
                    if (isNightMode) R.color.kg_black_100 else R.color.kg_white_100
                )
            }
        }
    }

    override fun navigateToFirstFragment() {
        historyFragment = HistoryFragment()
        // The same tag names both the fragment and its back-stack entry.
        supportFragmentManager.beginTransaction()
            .add(
                R.id.kg_fragment_container,
                historyFragment!!,
                "Keyguard-Editor-HistoryFragment"
            )
            .addToBackStack("Keyguard-Editor-HistoryFragment")
            .commit()
    }

    override fun onBackPressed() {
        // A true result means the fragment consumed the press; default back handling runs only on
        // false, or when the fragment is missing or hidden.
        historyFragment?.let {
            if (it.isVisible) {
                if (!it.onBackPressed()) {
                    super.onBackPressed()
                }
            } else {
                super.onBackPressed()
            }
        } ?: super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        setButtonBarVisbility(false)
    }
}
