/*
 * Runs the lock-screen editor for callers from system UI, a negative-one lock caller or a theme
 * caller, and closes itself for any other caller. saveCallingSource registers the activity with a
 * service manager and tags the intent with openSource. navigateToFirstFragment either opens
 * EditFragment at once or, for gallery and file-explorer callers, first loads the current template
 * on IO and renders tiny lock and home previews into the fragment container. It then screenshots
 * those previews after a short delay. A successful capture opens the editor, and a failed one
 * finishes the activity.
 */
package com.miui.keyguard.editor

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import com.miui.keyguard.editor.base.TemplateViewFactory
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.template.CurrentTemplateApi
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.settings.SettingsResourceProvider
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommonEditorActivity : EditorActivity() {

    private var screenshotContainer: FrameLayout? = null
    private var currentTemplateApi: CurrentTemplateApi? = null
    private var editFragment: EditFragment? = null
    private var fromRecentLaunch = false

    companion object {
        private const val TAG = "Keyguard-Editor-CommonEditorActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate runs, so the flag bit is already known; toEditFragment later
        // passes it to the fragment as argFromRecentLaunch.
        fromRecentLaunch = (intent.flags and 0x100000) != 0
        super.onCreate(savedInstanceState)
        if (!callingFromLockCross()) {
            setShowWhenLocked(false)
        }
        // This is the same container the EditFragment is added to, so preview views for the
        // screenshot and the fragment share one parent.
        screenshotContainer = fragmentContainer
        videoCheck()
        finishEditorTask()
    }

    override fun getTheme(isNight: Boolean): Int {
        Log.d(TAG, "getTheme: isNight=$isNight")
        return if (isNight) {
            R.style.KgEditorActivityForSettingsThemeNight
        } else {
            R.style.KgEditorActivityForSettingsThemeLight
        }
    }

    override fun onResume() {
        super.onResume()
        EditorActivityViewModel.getCoroutineScope(this).launch(Dispatchers.IO) {
            WallpaperController.instance?.refreshMiuiWallpaperInfo(this@CommonEditorActivity)
        }
    }

    override fun onBackPressed() {
        // Back is ignored while an apply is loading or the fragment's preview animation runs.
        if (isShowApplyLoading) {
            return
        }
        if (editFragment?.isInPreviewAnimation() == true) {
            return
        }
        // A null editFragment makes the left test null != 0, which is true, so back goes to the
        // superclass instead of finishActivity.
        if (editFragment?.getTemplateStatus() != 0 || editFragment?.isEdited() == true) {
            super.onBackPressed()
        } else {
            finishActivity()
        }
    }

    override fun saveCallingSource(intent: Intent?) {
        launchFromPackage = intent?.getStringExtra("launched_from_package")
        val caller = intent?.getStringExtra("caller")
        Log.i(
            TAG,
            "common saveCallingSource -> launchFromPackage: $launchFromPackage caller=$caller"
        )

        // Mapping: system UI or the caller extra "lock_negative_one" gives openSource 0, a miui
        // call gives 1, and anything else finishes the activity.
        if (callingFromSystemUI() || caller == "lock_negative_one") {
            EditorServiceManager.getInstance().setActivity(this)
            intent?.putExtra("openSource", 0)
            Log.i(TAG, "common callingFromSystemUI")
        } else if (isMiuiCall()) {
            SettingsEditorServiceManager.setActivity(this)
            intent?.putExtra("openSource", 1)
            Log.i(TAG, "common callingFromTheme")
        } else {
            finish()
        }
    }

    private fun needUpdateCurrent(): Boolean {
        val callerPackage = this.launchedFromPackage
        val templateApi =
            TemplateApi.getInstance(this)
        Log.i(TAG, "needUpdateCurrent: callerPackage=$callerPackage")
        // Returns true only when at least one of the two depth checks fails and the caller is
        // gallery or file explorer; with both checks true, the caller package is never examined.
        if (templateApi.isLockSetPkgSupportDepth() && templateApi.isHomeSetPkgSupportDepth()) {
            return false
        } else if (callerPackage == "com.miui.gallery" || callerPackage == "com.android.fileexplorer") {
            return true
        }
        return false
    }

    override fun navigateToFirstFragment() {
        if (needUpdateCurrent()) {
            refreshTemplateIfModByThirdApp()
        } else {
            toEditFragment()
        }
    }

    private fun refreshTemplateIfModByThirdApp() {
        EditorActivityViewModel.getCoroutineScope(this).launch {
            val currentTimeStamp = System.currentTimeMillis()
            // A null template ends the coroutine quietly, leaving no previews and no fragment.
            val config = refreshTemplate() ?: return@launch
            Log.i(TAG,
                "refreshTemplateIfModByThirdApp: cost ${System.currentTimeMillis() - currentTimeStamp}")
            val isLandScape = DeviceUtil.isDisplayLandScape(this@CommonEditorActivity)
            val displaySize = SettingsResourceProvider.requireDisplayRealSize(this@CommonEditorActivity)
            // Landscape takes the larger side as width. For example, a 1080x2400 real size gives
            // 2400x1080 in landscape and 1080x2400 in portrait, whatever order the display
            // reports.
            val width =
                if (isLandScape) displaySize.x.coerceAtLeast(displaySize.y) else displaySize.x.coerceAtMost(
                    displaySize.y)
            val height =
                if (isLandScape) displaySize.x.coerceAtMost(displaySize.y) else displaySize.x.coerceAtLeast(
                    displaySize.y)
            val preview = FrameLayout.LayoutParams(width, height)

            // 锁屏模板
            val lockScreenTemplateView = TemplateViewFactory.createScaledPreviewTemplateView(
                this@CommonEditorActivity,
                config.lockscreenInfo.clockInfo.templateId,
                preview, 0.0001f, 0.0001f
            )
            // The lock view may be null and is then skipped here; the home view is always added.
            lockScreenTemplateView?.let {
                it.setTemplateSource(-1)
                it.loadTemplate(config)
                screenshotContainer?.addView(it)
            }

            // 桌面模板
            val homeScreenTemplateView =
                TemplateViewFactory.createScaledPreviewHomeTemplateView(
                    this@CommonEditorActivity, preview,
                    0.0001f, 0.0001f
                )
            homeScreenTemplateView.setTemplateSource(-1)
            homeScreenTemplateView.loadTemplate(config)
            screenshotContainer?.addView(homeScreenTemplateView)

            // The 150 ms delay comes before capture. A missing lock view is handled only now,
            // after the home preview was already added, and finishes the activity.
            homeScreenTemplateView.postDelayed({
                if (lockScreenTemplateView == null) {
                    Log.e(TAG, "lock screen preview unavailable from thirdApp, finish the CommonEditorActivity")
                    finish()
                    return@postDelayed
                }
                // Both capture callbacks end the flow: success opens the editor, failure finishes
                // the activity.
                DeviceScreenshotHelper.screenshot(
                    this@CommonEditorActivity,
                    screenshotContainer,
                    lockScreenTemplateView!!,
                    homeScreenTemplateView,
                    config,
                    captureCompletedCallback = {
                        Log.w(TAG,"takeCaptureForMultiScreenMode success from thirdApp: onCurrentTemplateScreenshotsSaveComplete")
                        toEditFragment()
                    }, captureFailedCallback = {
                        Log.e(TAG,"takeCaptureForMultiScreenMode failed from thirdApp, finish the CommonEditorActivity")
                        finish()
                    })
            }, 150)
        }
    }

    private suspend fun refreshTemplate(): CommonConfig? {
        return withContext(Dispatchers.IO) {
            // The API object is kept in a field and built on the IO dispatcher together with the
            // template lookup.
            currentTemplateApi = CurrentTemplateApi(this@CommonEditorActivity)
            currentTemplateApi?.requireCurrentTemplate()
        }
    }

    internal fun toEditFragment() {
        editFragment = EditFragment()
        // Without extras, the path defaults to "@MINE" and the source to -1.
        val configPath = intent.getStringExtra("argConfigPath") ?: "@MINE"
        val templateSource = intent.getLongExtra("argTemplateSource", -1L)

        Log.d(TAG,"edit: configPath=$configPath templateSource=$templateSource")

        val args = bundleOf(
            "argConfigPath" to configPath,
            "argTemplateSource" to templateSource,
            "argThirdPartyWallpaper" to false,
            "argAutoDownload" to false,
            "argFromRecentLaunch" to fromRecentLaunch
        )

        editFragment?.arguments = args

        Log.d(TAG,"navigateToFirstFragment: configPath=$configPath templateSource=$templateSource")

        // commitAllowingStateLoss lets the transaction go through even if it arrives, via the
        // screenshot callback, after the activity state was saved. Adding it to the back stack is
        // what super.onBackPressed later pops.
        supportFragmentManager.beginTransaction()
            .add(
                R.id.kg_fragment_container, editFragment!!, "Keyguard-Editor-EditFragment"
            )
            .addToBackStack("Keyguard-Editor-EditFragment")
            .commitAllowingStateLoss()
    }
}
