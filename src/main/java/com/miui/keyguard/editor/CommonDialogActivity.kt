/*
 * Runs a wallpaper-target chooser in front of CommonEditorActivity. onCreate records the day/night
 * mode and, for video resources, waits for VideoCheckForDepthInterceptor to report success before
 * calling showDialog. showDialog reads wallpaper and gallery state on the IO dispatcher, then on
 * the main thread either forwards straight to the editor with target "all" or shows a
 * lock/home/all list. Each choice rewrites the activity's own intent and starts the editor in a
 * new task, and any dismissal finishes this activity.
 */
package com.miui.keyguard.editor

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils

import androidx.activity.ComponentActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.video.VideoCheckForDepthInterceptor
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import miuix.appcompat.app.AlertDialog

class CommonDialogActivity : ComponentActivity() {
    /**
     * Indexes of the dialog's three items, matched against the tapped position in createDialog.
     */
    private var POSITION_LOCK_SCREEN: Int = 0
    private val POSITION_DESKTOP: Int = 1
    private val POSITION_ALL: Int = 2
    private var isLight: Boolean = false
    /**
     * Set to true only by the interceptor's success callback and passed on to the editor as
     * video_resource_checked.
     */
    private var videoChecked: Boolean = false
    var mDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stores whether the app was in day mode at creation, so onConfigurationChanged can finish
        // the activity when that mode flips.
        isLight = applicationContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_NO
        videoCheck(intent, this)
    }

    private fun videoCheck(intent: Intent?, context: Context) {
        videoChecked = false
        // Only a "video" resourceType goes through the check. For video, showDialog is called only
        // from onCheckVideoSuccess, so the chooser does not appear unless the check succeeds.
        if(TextUtils.equals(intent?.getStringExtra("resourceType"),"video")) {
            val interceptor = VideoCheckForDepthInterceptor(context)
            interceptor.accessCheck(intent?.data, object : VideoCheckForDepthInterceptor.Companion.CheckVideoCallback {
                override fun onCheckVideoSuccess() {
                    videoChecked = true
                    showDialog()
                }
            })
        } else {
            showDialog()
        }
    }

    private fun showDialog() {
        EditorActivityViewModel.getCoroutineScope(this).launch(Dispatchers.Main) {
            var needWallpaperTargetAll = false
            withContext(Dispatchers.IO) {
                val wallpaperController = WallpaperController.getInstance(this@CommonDialogActivity, false)
                val lockWallpaperType = wallpaperController.lockWallpaperType
                val homeWallpaperType = wallpaperController.homeWallpaperType

                // Judging if the gallery is installed and open
                val isGalleryInstalledAndOpen = FashionGalleryHelper.isGalleryInstalledAndOpen(this@CommonDialogActivity)
                // Any one of these four checks forces the combined lock-and-home target, so the
                // user is not offered a separate choice.
                needWallpaperTargetAll = isGalleryInstalledAndOpen ||
                        Wallpaper.needWallpaperTargetAll(lockWallpaperType) ||
                        Wallpaper.needWallpaperTargetAll(homeWallpaperType) ||
                        TemplateApi.getInstance(this@CommonDialogActivity).isThirdPartyWallpaper()
            }
            // do not support independent setting
            val targetSwitchStatus = intent.getStringExtra("frontDialogType") ?: "show"
            // A missing frontDialogType counts as "show". Any other value, such as "hide", skips
            // the dialog and opens the editor with target "all", the same as when
            // needWallpaperTargetAll is true.
            if (needWallpaperTargetAll || !TextUtils.equals(targetSwitchStatus, "show")) {
                startCommonEditorActivity(intent, "all")
                finish()
            }
            else {
                mDialog = createDialog()
                // Guards against showing the dialog a second time if showDialog runs again while
                // it is still visible.
                if(mDialog != null && !mDialog!!.isShowing) {
                    mDialog!!.show()
                }
            }
        }
    }

    private fun createDialog(themeResId: Int = -1): Dialog {
        val items = arrayOf(
            resources.getString(R.string.kg_template_title_lock_screen),
            resources.getString(R.string.kg_template_title_desktop),
            resources.getString(R.string.kg_lock_screen_and_desktop)
        )
        val builder: AlertDialog.Builder =
            if (themeResId == -1) {
                AlertDialog.Builder(this)
            }
            else {
                AlertDialog.Builder(this, themeResId)
            }
        builder.setHapticFeedbackEnabled(true)
        builder.setEnableDialogImmersive(true)
        builder.setEnableEnterAnim(true)
        builder.setTitle(resources.getString(R.string.kg_use_wallpaper_for))
        // Tapping item 0 gives "lock", 1 gives "home", and 2 or any other index gives "all".
        builder.setItems(items) { dialog, which ->
            val wallpaperTarget = when (which) {
                POSITION_LOCK_SCREEN -> "lock"
                POSITION_DESKTOP -> "home"
                else -> "all"
            }
            startCommonEditorActivity(intent, wallpaperTarget)
            dialog.dismiss()
        }
        builder.setNegativeButton(
            resources.getString(
                R.string.kg_dialog_apply_super_wallpaper_nagetive_button
            )
        ) { dialog, _ -> dialog.dismiss() }
        // Every dismissal, whether from an item tap, the negative button or onStop, finishes this
        // activity.
        builder.setOnDismissListener {
            finish()
        }
        return builder.create()
    }

    private fun startCommonEditorActivity(intent: Intent, wallpaperTarget: String) {
        // Writes into the intent that was passed in, which is the activity's own, so its original
        // extras and data go to the editor along with the target.
        intent.putExtra("wallpaperTarget", wallpaperTarget)
        intent.putExtra("fromFrontDialog", true)
        intent.setClass(
            this@CommonDialogActivity,
            CommonEditorActivity::class.java
        )
        // start the editor in a fresh task
        intent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        intent.putExtra("video_resource_checked", videoChecked)
        this@CommonDialogActivity.startActivity(intent)
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        // Runs the target decision and the dialog again without repeating the video check, so
        // videoChecked keeps its earlier value.
        showDialog()
    }

    override fun onResume() {
        super.onResume()
        val insetsController: WindowInsetsControllerCompat =
            WindowCompat.getInsetsController(
                window,
                window.decorView
            )
        // Runs on every resume, so the status bar is hidden again each time the activity returns
        // to the foreground.
        insetsController.hide(
            WindowInsetsCompat.Type.statusBars()
        )
        insetsController.isAppearanceLightNavigationBars = false
    }

    override fun onStop() {
        super.onStop()
        // The dismissal also triggers the dismiss listener, so the activity finishes once it is no
        // longer visible.
        if(mDialog != null && mDialog!!.isShowing) {
            mDialog?.dismiss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Finishes the activity instead of updating it when the night mode no longer matches
        // isLight. An undefined night mode matches neither branch and leaves the activity open.
        if (applicationContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
            if (isLight)
                finish()
        } else if (applicationContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_NO) {
            if (!isLight)
                finish()
        }
    }
}
