package com.miui.keyguard.editor.edit.base

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import com.miui.clock.MiuiClockController
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.aiwapper.IAIWallPaperChangeListener
import com.miui.keyguard.editor.edit.color.handler.ColorPickHandler
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.edit.wallpaper.HierarchyImageView
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.WallpaperCallback
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.view.KgVisualCheckBox
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.launch

abstract class BaseTemplateView : FrameLayout,
    EditorActivity.NavigationActionListener,
    EditCallback,
    WallpaperCallback,
    TemplateApplier.ApplyCallback,
    ExitAnimationPerformer, MiuiClockController.MiuiClockInfoListener,
    CombineEditListener, IAIWallPaperChangeListener {

    companion object


    private var wallpaperLayer: View? = null
    internal var miuiClockView: BaseClockView? = null
    private var autoColorPicker: AutoColorPicker? = null
    private var colorPickHandler: ColorPickHandler? = null

    private var templateConfig: CommonConfig? = null
    private var editFragment: EditFragment? = null
    private var hierarchyBtn: KgVisualCheckBox? = null
    private var hierarchyLayer: View? = null

    fun switchClockTemplate(desTemplateConfig: TemplateConfig) {
        val desClockTemplateId = desTemplateConfig.clockInfo.templateId
        val prevClockTemplateId: String? = templateConfig?.lockscreenInfo?.clockInfo?.templateId
        val isTemplateSame = TextUtils.equals(prevClockTemplateId, desClockTemplateId)
        // classic_plus is compared by its second line, every other template by its style
        val isStyleSame = if (TextUtils.equals(prevClockTemplateId, "classic_plus")) {
            templateConfig?.lockscreenInfo?.clockInfo?.let {
                desTemplateConfig.clockInfo.classicLine2 == it.classicLine2
            } ?: false
        } else {
            templateConfig?.lockscreenInfo?.clockInfo?.let {
                desTemplateConfig.clockInfo.style == it.style
            } ?: false
        }
        // The clock is rebuilt only when the template id or its distinguishing field changes. With
        // no current config, isStyleSame is false, so the clock is always rebuilt.
        if (!isTemplateSame || !isStyleSame) {
            val desClockView = createClockLayer(context, desClockTemplateId, editFragment)
            desClockView?.let {
                // The new clock stays invisible until its init listener swaps it in, so the old
                // clock remains in place until then.
                it.visibility = INVISIBLE
                addViewToTemplate(it)
                // Inside the listener `it` is the new clock view and this name is the template
                // view, so `miuiClockView.miuiClockView` still points at the old clock until it is
                // reassigned.
                val miuiClockView = this
                it.addMiuiClockViewInitListener {
                    val viewModel = EditFragmentViewModel.getViewModel(it.getEditFragment())
                    // The hierarchy layer is moved from the old clock to the new one, with its
                    // avoid area reset to the new clock's rect first.
                    miuiClockView.getHierarchyLayer<HierarchyImageView>()?.let { layer ->
                        layer.avoidController?.resetAvoidRect(it.hierarchyAvoidRect())
                        miuiClockView.miuiClockView?.removeView(layer)
                        it.addHierarchyLayer(layer)
                    }
                    // The depth video foreground layer is moved to the new clock and forced
                    // visible.
                    miuiClockView.getDepthVideoForegroundLayer_2<IWallpaperLayer>()?.let { layer ->
                        val layerView = layer as View
                        layerView.visibility = View.VISIBLE
                        miuiClockView.miuiClockView?.removeView(layerView)
                        it.addDepthVideoForegroundLayer(layerView)
                    }
                    // Switching to doodle clears the recorded template changes and drops a shader
                    // filter back to 0. A missing filter id counts as 0.
                    if (desClockTemplateId == "doodle") {
                        viewModel?.templateChangeRecorder?.clearAllRecord()
                        if (MagicType.isShader(viewModel?.wallpaperFilterId?.intValue ?: 0)) {
                            viewModel?.updateWallpaperFilterIdSync(0)
                        }
                    }
                    miuiClockView.miuiClockView?.visibility = GONE
                    miuiClockView.miuiClockView?.resetSpecialBottomSheet()
                    // Captured before the old clock is destroyed so the same bottom sheets can be
                    // restored on the new clock at the end of the listener.
                    val autoBottomSheetList = miuiClockView.miuiClockView?.autoBottomSheetList
                    // The old clock is detached and destroyed before the field is reassigned, so
                    // the later color and picker setup binds to the new clock.
                    removeView(miuiClockView.miuiClockView)
                    miuiClockView.miuiClockView?.destroy()
                    miuiClockView.miuiClockView = it
                    miuiClockView.autoColorPicker = it.createAutoColorPicker()
                    val foreContentLayer =
                        miuiClockView.miuiClockView?.foreContentLayer as MultiTouchFrameLayout?
                    if (foreContentLayer != null) {
                        miuiClockView.wallpaperLayer?.let { wal ->
                            (wal as? CombinedWallpaperView)?.setObserveTouchClickListener(
                                foreContentLayer
                            )
                        }
                    }
                    miuiClockView.colorPickHandler = it.createColorPickHandler()
                    miuiClockView.templateConfig?.let { config ->
                        viewModel?.reloadTemplateConfigForFontFilter(config, false)
                    }
                    miuiClockView.updateFilterButtonVisible()
                    // Step 5 is skipped when the fragment scope is null, while step 6 below always
                    // runs on the activity scope.
                    EditFragmentViewModel.getCoroutineScope(it.context)?.launch {
                        switchClockTemplateStep5(miuiClockView)
                    }
                    // Show the hierarchy button only when the new clock supports it and keep the status in line
                    when (miuiClockView.templateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType) {
                        "video" -> {
                            if (DeviceUtil.isSupportHierarchyDevices() && it.supportHierarchy()) {
                                hierarchyBtn?.visibility = VISIBLE
                                if (miuiClockView.templateConfig?.lockscreenInfo?.wallpaperInfo?.isDepthVideo == true) {
                                    miuiClockView.onEdited(36, null)
                                    miuiClockView.updateHierarchyButton(5)
                                }
                            } else {
                                hierarchyBtn?.visibility = GONE
                                if (MagicType.isDepthVideo(miuiClockView.templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType)) {
                                    miuiClockView.onEdited(35, null)
                                    miuiClockView.updateHierarchyButton(6)
                                }
                            }
                        }
                        else -> {
                            if (DeviceUtil.isSupportHierarchyDevices() && it.supportHierarchy()) {
                                hierarchyBtn?.visibility = VISIBLE
                                // With a supporting device and a subject-capable wallpaper, a
                                // nonzero status of 2 or 4 becomes 1.
                                if (viewModel?.hierarchyStatus?.intValue != 0 &&
                                    miuiClockView.templateConfig?.lockscreenInfo?.wallpaperInfo?.supportSubject == true) {
                                    if (viewModel?.hierarchyStatus?.intValue == 2) {
                                        viewModel?.updateHierarchyStatus(1)
                                    } else {
                                        if (viewModel?.hierarchyStatus?.intValue == 4) {
                                            viewModel?.updateHierarchyStatus(1)
                                        }
                                    }
                                }
                            } else {
                                hierarchyBtn?.visibility = GONE
                                // Without hierarchy support, status 1 or 3 becomes 2. Any other
                                // value is left as is.
                                if (viewModel?.hierarchyStatus?.intValue == 1) {
                                    viewModel?.updateHierarchyStatus(2)
                                } else {
                                    if (viewModel?.hierarchyStatus?.intValue == 3) {
                                        viewModel?.updateHierarchyStatus(2)
                                    }
                                }
                            }
                        }
                    }

                    val context = it.context
                    EditorActivityViewModel.getCoroutineScope(context).launch {
                        switchClockTemplateStep6(miuiClockView)
                    }

                    miuiClockView.miuiClockView?.updateBottomSheet(autoBottomSheetList)

                }

                // This writes the destination fields into the current lockscreen config in place,
                // before the template bean is initialised from it.
                updateCurrentTemplateConfig(templateConfig?.lockscreenInfo, desTemplateConfig, it)
                templateConfig?.let { config ->
                    initTemplateBean(it, config.lockscreenInfo)
                }
                startCheckDepthVideoAvoid()
                markClockTemplateChanged(true)
            }
        }
    }

    /**
     * This copies the destination's clock-specific fields into prevTemplateConfig. A null
     * prevTemplateConfig means nothing is written.
     */
    private fun updateCurrentTemplateConfig(
        prevTemplateConfig: TemplateConfig?,
        desTemplateConfig: TemplateConfig,
        desClockView: BaseClockView
    ) {
        val currClockTemplate: String? =
            templateConfig?.lockscreenInfo?.clockInfo?.templateId
        val desClockTemplateId = desTemplateConfig.clockInfo.templateId
        when (desClockTemplateId) {
            "pad_exclusive_a", "pad_exclusive_b", "pad_exclusive_c" -> {
                prevTemplateConfig?.clockInfo?.signatureLine1 = desTemplateConfig.clockInfo.signatureLine1
                prevTemplateConfig?.clockInfo?.signatureLine2 = desTemplateConfig.clockInfo.signatureLine2
                prevTemplateConfig?.clockInfo?.signatureLine3 = desTemplateConfig.clockInfo.signatureLine3
            }

            "doodle" -> {
                // An existing doodle is kept, and the destination's doodle is copied only when
                // none is set.
                if (prevTemplateConfig?.doodle == null) {
                    desTemplateConfig.doodle?.let {
                        prevTemplateConfig?.doodle = it
                    }
                }
            }

            "classic", "classic_plus", "classic_max" -> {
                prevTemplateConfig?.clockInfo?.classicLine1 = desTemplateConfig.clockInfo.classicLine1
                prevTemplateConfig?.clockInfo?.classicLine2 = desTemplateConfig.clockInfo.classicLine2
                prevTemplateConfig?.clockInfo?.classicLine3 = desTemplateConfig.clockInfo.classicLine3
                prevTemplateConfig?.clockInfo?.classicLine4 = desTemplateConfig.clockInfo.classicLine4
                prevTemplateConfig?.clockInfo?.classicLine5 = desTemplateConfig.clockInfo.classicLine5
                prevTemplateConfig?.clockInfo?.clockWeight = desTemplateConfig.clockInfo.clockWeight
                // Switching into a classic template clears any classic signature.
                prevTemplateConfig?.clockInfo?.classicSignature = ""
            }

            "magazine_a", "magazine_b" -> {
                desTemplateConfig.signatureInfo?.let {
                    prevTemplateConfig?.signatureInfo = it
                }
            }

            else -> Unit
        }
        // Template name, id and style are written last, after the effect sync has seen the config
        // before those fields change.
        syncClockEffectConfig(prevTemplateConfig, desTemplateConfig, desClockView)
        prevTemplateConfig?.templateName = desTemplateConfig.templateName
        prevTemplateConfig?.clockInfo?.templateId = desClockTemplateId
        prevTemplateConfig?.clockInfo?.style = desTemplateConfig.clockInfo.style
    }


}
