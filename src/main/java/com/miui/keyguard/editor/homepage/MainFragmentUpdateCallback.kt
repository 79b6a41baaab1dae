/*
 * Invoked as a no-argument callback, it sends the current lockscreen wallpaper to the fragment's
 * template view, then after a delay screenshots that view for the current template config.
 */
package com.miui.keyguard.editor.homepage

class MainFragmentUpdateCallback(private val mainFragment: MainFragment) : () -> Unit {

    override fun invoke() {
        updateWallpaperAndScreenshot()
    }

    private fun updateWallpaperAndScreenshot() {
        // Without a template view, neither the wallpaper update nor the screenshot happens.
        val baseTemplateView = mainFragment.myTemplateView?.get()
        if (baseTemplateView != null) {
            baseTemplateView.updateWallPaper(
                mainFragment.mDataModel?.currentTemplateConfig?.lockscreenInfo?.wallpaperInfo
            )
            baseTemplateView.postDelayed({
                // Checked again when the delay ends, because the activity or config can change
                // meanwhile.
                if (mainFragment.activity?.isFinishing == false && mainFragment.mDataModel?.currentTemplateConfig != null) {
                    mainFragment.onCurrentTemplateScreenshot(
                        baseTemplateView,
                        null,
                        mainFragment.mDataModel?.currentTemplateConfig!!
                    )
                }
            }, MainFragment.TAKE_SCREENSHUT_DELY_TIME)
        }
    }
}
