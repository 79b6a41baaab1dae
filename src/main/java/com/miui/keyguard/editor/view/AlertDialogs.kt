/*
 * Builds the apply dialogs, each with a content view of two same-sized preview holders.
 * buildDialogViewManager inflates that view and sizes both holders from the real display size
 * times a resource scale. It fills one holder with the current screenshot and the other with an
 * AOD or home preview that is laid out at full display size and scaled down. It returns an
 * AodDialogViewManager holding the root and the preview, and both dialog builders call the
 * manager's onDismiss when the dialog is dismissed. adaptN8AlertDialog is a separate pass over a
 * dialog that is already built, resetting button margins and text sizes.
 */
package com.miui.keyguard.editor.view

import com.miui.clock.MiuiClockView
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.AodViewFactory
import com.miui.keyguard.editor.base.MiuiHomeViewFactory
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.bean.getCurrentScreenshot
import com.miui.keyguard.editor.data.bean.getCurrentWallpaperScreenshot
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.appcompat.app.AlertDialog

private const val TAG = "AlertDialogsKt"

/**
 * Builds the preview at once and returns a created dialog, unlike applyAllAlertDialog, which
 * returns a builder.
 */
fun applyToAodAlertDialog(
    context: Context,
    config: CommonConfig?,
    screenshotSource: ScreenshotSource,
    isEditMode: Boolean,
    onPositiveClickListener: DialogInterface.OnClickListener,
    onNegativeClickListener: DialogInterface.OnClickListener,
    onDismissListener: DialogInterface.OnDismissListener? = null,
    onCancelListener: DialogInterface.OnCancelListener? = null,
): AlertDialog {
    val manager = buildDialogViewManager(
        context,
        config,
        screenshotSource,
        isEditMode,
        DialogType.TYPE_AOD
    )

    return AlertDialogBuilder(context)
        .setTitle(R.string.kg_apply_to_aod_alert_dialog_title)
        .setView(manager.rootView)
        .setNegativeButton(R.string.kg_apply_to_aod_alert_dialog_negative_text, onNegativeClickListener)
        .setPositiveButton(R.string.kg_apply_to_aod_alert_dialog_positive_text) { dialog, which ->
            DeviceUtil.enableAod(context)
            // DeviceUtil.enableAod is called before the caller's positive listener runs.
            onPositiveClickListener.onClick(dialog, which)
        }
        .setOnDismissListener { dialog ->
            onDismissListener ?.onDismiss(dialog)
            // The caller's dismiss listener runs first, then the manager is notified.
            manager.onDismiss()
        }
        .setOnCancelListener(onCancelListener)
        .setButtonForceVertical(true)
        .create()
}

/**
 * The three flags choose which button-panel margin is changed; the text sizes are reset whenever
 * the dialog is adapted.
 */
fun adaptN8AlertDialog(
    alertDialog: AlertDialog?,
    setMarginTop: Boolean = false,
    alertDialogTitleMarginTop: Boolean = false,
    guidanceMarginTop: Boolean = false,
) {
    // No-op for a null dialog or on devices other than N8.
    if (alertDialog == null) {
        return
    }
    if (!DeviceUtil.isN8) {
        return
    }

    Log.d(TAG, "adapt AlertDialog: $setMarginTop $alertDialogTitleMarginTop $guidanceMarginTop")

    // These lookups are null-checked below, so a dialog without one of these views just skips it.
    val titleView = alertDialog.findViewById<TextView>(R.id.alertTitle)
    val messageView = alertDialog.findViewById<TextView>(R.id.message)
    val buttonPanel = alertDialog.findViewById<LinearLayout>(R.id.buttonPanel)
    // getButton is not null-checked, so this must run after the dialog has created its buttons.
    val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
    val negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
    val resources = alertDialog.context.resources

    // Uses the regular dialog button margin; guidanceMarginTop uses the guidance variant.
    if (setMarginTop) {
        buttonPanel?.let {
            ViewUtil.setMarginTop(it, resources.getDimensionPixelSize(R.dimen.kg_miuix_appcompat_dialog_button_vertical_margin))
        }
    }
    // If both margin flags are set, this guidance margin overwrites the one above.
    if (guidanceMarginTop) {
        buttonPanel?.let {
            ViewUtil.setMarginTop(it, resources.getDimensionPixelSize(R.dimen.kg_miuix_appcompat_guidance_dialog_button_vertical_margin))
        }
    }

    // Sizes are read in pixels, so COMPLEX_UNIT_PX stops them being scaled a second time.
    val titleFontSize = resources.getDimensionPixelSize(R.dimen.kg_miuix_appcompat_dialog_title_text_size).toFloat()
    titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize)
    val messageFontSize = resources.getDimensionPixelSize(R.dimen.kg_miuix_appcompat_dialog_message_text_size).toFloat()
    messageView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageFontSize)
    val buttonFontSize = resources.getDimensionPixelSize(R.dimen.kg_miuix_appcompat_button_text_size).toFloat()
    // Both buttons get the same size.
    positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFontSize)
    negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFontSize)
}

/**
 * Returns the builder, so the caller adds further settings and creates the dialog. Its positive
 * click only forwards to the caller's listener.
 */
fun applyAllAlertDialog(
    context: Context,
    config: CommonConfig?,
    screenshotSource: ScreenshotSource,
    isEditMode: Boolean,
    onPositiveClickListener: DialogInterface.OnClickListener,
    onNegativeClickListener: DialogInterface.OnClickListener,
    onDismissListener: DialogInterface.OnDismissListener? = null,
    needOriginHome: Boolean,
): AlertDialog.Builder {
    // A video wallpaper gets no preview manager, so the dialog has no custom view and the dismiss
    // handler skips the manager.
    val manager = if (config?.lockscreenInfo?.wallpaperInfo?.resourceType == "video") {
        null
    } else {
        buildDialogViewManager(
            context,
            config,
            screenshotSource,
            isEditMode,
            DialogType.TYPE_MIUIHOME,
            needOriginHome
        )
    }

    return AlertDialogBuilder(context)
        .setTitle(R.string.kg_apply_to_all_alert_dialog_title)
        .setNegativeButton(R.string.kg_apply_to_all_alert_dialog_negative_text, onNegativeClickListener)
        .setPositiveButton(R.string.kg_apply_to_all_alert_dialog_positive_text) { dialog, which ->
            onPositiveClickListener.onClick(dialog, which)
        }
        .setOnDismissListener { dialog ->
            onDismissListener ?.onDismiss(dialog)
            manager ?.onDismiss()
        }
        .setButtonForceVertical (true)
        .let {
            // The custom view is set only when a preview manager exists.
            if (manager != null) {
                it.setView(manager.rootView)
            } else {
                it
            }
        }
}

private fun buildDialogViewManager(
    context: Context,
    config: CommonConfig?,
    screenshotSource: ScreenshotSource,
    isEditMode: Boolean,
    dialogType: DialogType,
    needOriginHome: Boolean = false,
): AodDialogViewManager {
    // Inflated without a parent, so the root's own layout attributes are dropped, while its
    // children keep theirs, which initAodDialogPreviewContainer needs.
    val root = LayoutInflater.from(context).inflate(
        R.layout.kg_aod_alert_dialog_content_view,
        null
    ) as ViewGroup
    val manager = AodDialogViewManager().apply {
        rootView = root
    }

    val displaySize = Point()
    // Without a display, the manager is returned holding only the inflated root, with no sizing
    // and no previews.
    val display = context.display ?: return manager
    display.getRealSize(displaySize)

    // The same scale is used on both axes. For a 1080x2400 portrait display and scale 0.3 the
    // preview is 324x720, and the landscape branch below is skipped.
    var scaleX = context.resources.getFloat(R.dimen.kg_template_view_aod_dialog_preview_scale)
    var scaleY = scaleX
    var previewWidth = (displaySize.x * scaleX).toInt()
    var previewHeight = (displaySize.y * scaleY).toInt()

    // 调整比例使内容不会超出View范围
    if (previewWidth > previewHeight) {
        // Landscape display: cap the width at the portrait width and keep the screen's aspect
        // ratio. For 2400x1080 and scale 0.3, width goes from 720 to 324 and height from 324 to
        // 145, so scaleX is 0.135 and scaleY is about 0.134.
        previewWidth = (displaySize.y * scaleX).toInt()
        previewHeight = (displaySize.y / displaySize.x.toFloat() * previewWidth).toInt()
        // Scales are recomputed from the truncated sizes so the scaled real-size view fills
        // exactly previewWidth x previewHeight.
        scaleX = previewWidth / displaySize.x.toFloat()
        scaleY = previewHeight / displaySize.y.toFloat()
    }

    // The inflated layout must contain both containers, or this throws.
    val templatePreviewHolder = root.findViewById<ImageView>(R.id.template_container)!!
    // Both holders get the same size, so the two previews line up.
    initAodDialogPreviewContainer(templatePreviewHolder, previewWidth, previewHeight)

    // let yields Unit for a found bitmap, so run executes only when getCurrentScreenshot returns
    // null.
    screenshotSource?.getCurrentScreenshot(context)?.let {
        templatePreviewHolder.setImageBitmap(it)
    } ?: run {
        // No screenshot falls back to a placeholder background.
        templatePreviewHolder.setBackgroundResource(R.drawable.kg_apply_dialog_item_placeholder)
    }

    val aodPreviewHolder = root.findViewById<FrameLayout>(R.id.aod_container)!!
    initAodDialogPreviewContainer(aodPreviewHolder, previewWidth, previewHeight)

    // The AOD preview is a black frame at full display size, scaled down, holding the view made by
    // AodViewFactory.
    if (dialogType == DialogType.TYPE_AOD) {
        val aodPreviewLayout = FrameLayout(context)
        initAodDialogPreview(
            aodPreviewLayout,
            scaleX,
            scaleY,
            displaySize.x,
            displaySize.y
        )
        // When the factory returns null, the holder shows only the empty black frame.
        AodViewFactory.create(context, config) ?.let {
            aodPreviewLayout.addView(it.rootView)
            manager.aodPreview = it.rootView
            // Only the MiuiClockView instances among the clock views are kept by the manager.
            manager.aodClockViews.addAll(it.clockViews.filterIsInstance<MiuiClockView>())

            // 视图转移以后置空
            it.rootView = null
            it.clockViews.clear()
        }
        aodPreviewLayout.setBackgroundColor(Color.BLACK)
        aodPreviewHolder.addView(aodPreviewLayout)
    } else {
        val wallpaperScreenshot = screenshotSource?.getCurrentWallpaperScreenshot(context)

        // Without a wallpaper screenshot the home preview needs the wallpaper bitmaps loaded
        // first, so it is built in a coroutine; otherwise it is built right away below.
        if (wallpaperScreenshot == null) {
            // The frame view is added after the preview, so it is drawn over it.
            val initHomePreview: (View, Boolean) -> Unit = { miuiHomePreview, isOriginHome ->
                if (isOriginHome) {
                    initAodDialogPreview(
                        miuiHomePreview,
                        scaleX,
                        scaleY,
                        displaySize.x,
                        displaySize.y
                    )
                }

                aodPreviewHolder.addView(miuiHomePreview)
                manager.aodPreview = miuiHomePreview

                val framePreview = createFrameView(context)
                aodPreviewHolder.addView(framePreview)
            }

            // Load the wallpaper bitmaps off the main thread, then build the home preview
            EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
                val templateApi = TemplateApi.getInstance(context)
                // Bitmap loading runs on IO and mutates the passed config in place; a null config
                // stays null and is handed to MiuiHomeViewFactory as null.
                val config = withContext(Dispatchers.IO) {
                    // apply returns the same config object, so the outer config is changed too.
                    config ?.apply {
                        // The wallpaper's source is replaced in currentWallpaper by its lossless
                        // bitmap.
                        lockscreenInfo.wallpaperInfo?.currentWallpaper =
                            templateApi.getLosslessTemplateBitmap(lockscreenInfo.wallpaperInfo?.source, false)
                        // Sensor wallpapers also need their small thumbnail bitmap.
                        if (Wallpaper.isSensorWallpaper(lockscreenInfo.wallpaperInfo ?.resourceType)) {
                            lockscreenInfo.wallpaperInfo?.currentSmallSensorWallpaper =
                                templateApi.getLosslessTemplateBitmap(lockscreenInfo.wallpaperInfo?.sensorWallpaperPrams?.smallThumbnailPath, false)
                        }
                    }
                }
                // Back on Main after withContext, so the views are created and added on the main
                // thread.
                val miuiHomePreview = MiuiHomeViewFactory.create(context, config, screenshotSource, needOriginHome)
                if (miuiHomePreview != null) {
                    // This runs after the dialog may already be built, so the preview is added to
                    // the holder later and is always scaled.
                    initHomePreview(miuiHomePreview, true)
                }
            }
        } else {
            // Synchronous path: the preview is in place when the manager is returned.
            val miuiHomePreview = MiuiHomeViewFactory.create(context, config, screenshotSource, needOriginHome)
            miuiHomePreview ?.let {
                // Only the real wallpaper view is scaled down; any other home preview is added at
                // its own size.
                if (it.findViewById<View>(R.id.kg_home_preview_wallpaper_layer) is CombinedWallpaperView) {
                    Log.d(TAG, "buildDialogViewManager: init scale for real wallpaper view")
                    initAodDialogPreview(
                        it,
                        scaleX,
                        scaleY,
                        displaySize.x,
                        displaySize.y,
                    )
                }
                aodPreviewHolder.addView(it)
                manager.aodPreview = it

                // Added after the preview so the frame drawable is drawn on top of it.
                val framePreview = createFrameView(context)
                aodPreviewHolder.addView(framePreview)
            }
        }
    }

    // In the coroutine path, aodPreview may still be unset here, because the coroutine sets it
    // later.
    return manager
}

/**
 * A plain view whose background drawable frames the preview below it.
 */
private fun createFrameView(context: Context): View {
    val framePreview = View(context).apply {
        setBackgroundResource(R.drawable.kg_alert_dialog_background_item)
    }
    return framePreview
}

/**
 * Rounds and clips the holder's corners and gives it the preview size.
 */
private fun initAodDialogPreviewContainer(
    aodPreviewHolder: View,
    previewWidth: Int,
    previewHeight: Int
) {
    ViewUtil.setSmoothCornerEnabled(aodPreviewHolder, true)

    val radius =
        aodPreviewHolder.resources.getDimension(R.dimen.kg_template_view_alert_dialog_preview_radius)
    val outlineProvider = RoundOutlineProvider(radius)

    // Without clipToOutline the rounded outline would not clip the preview content.
    aodPreviewHolder.clipToOutline = true
    aodPreviewHolder.outlineProvider = outlineProvider

    // Relies on the holder already having layout params from the inflated layout.
    val containerLayoutParams = aodPreviewHolder.layoutParams
    containerLayoutParams.width = previewWidth
    containerLayoutParams.height = previewHeight
    aodPreviewHolder.layoutParams = containerLayoutParams
}

/**
 * Lays the view out at the full display size, then shrinks it with a view scale instead of a
 * smaller layout, so its content is arranged as on the real screen.
 */
private fun initAodDialogPreview(
    aodPreviewLayout: View,
    scaleX: Float,
    scaleY: Float,
    realWidth: Int,
    realHeight: Int
) {
    val params = FrameLayout.LayoutParams(realWidth, realHeight)
    params.gravity = if (DeviceUtil.isRtl(aodPreviewLayout.context)) {
        Gravity.END
    } else {
        Gravity.START
    }
    aodPreviewLayout.layoutParams = params

    // The view is laid out at full display size and shrunk around its top-left corner, so its
    // visible size matches the container set by initAodDialogPreviewContainer.
    aodPreviewLayout.pivotX = 0f
    aodPreviewLayout.pivotY = 0f
    // For 1080x2400 and scale 0.3, the visible size is 324x720, the same as the holder.
    aodPreviewLayout.scaleX = scaleX
    aodPreviewLayout.scaleY = scaleY
}

fun isDarkMode(context: Context): Boolean {
    // Reads the application context's configuration, not that of the given context.
    return context.applicationContext.resources.configuration.isNightModeActive
}
