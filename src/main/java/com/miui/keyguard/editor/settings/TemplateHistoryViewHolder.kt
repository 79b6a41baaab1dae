/*
 * Shows one saved template, or an item of type 4, as two image previews (lock screen and desktop)
 * inside the containers supplied by BaseSettingsTemplateViewHolder. onViewHolderCreated builds the
 * image views once, and onViewHolderBound then fills them for each bound bean. History items load
 * their bitmaps lazily on the editor coroutine scope and cache them on the bean, so later binds of
 * the same bean reuse them. The dark-color flags set during binding feed the customize-button
 * styling and the overridden isLockDarkColor and isHomeDarkColor getters.
 */
package com.miui.keyguard.editor.settings

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ImageView.ScaleType.CENTER_INSIDE
import android.widget.ImageView.ScaleType.FIT_XY
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.history.common.clickNoRepeat
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback
import com.miui.keyguard.editor.settings.data.HomeColumnDataSource
import com.miui.keyguard.editor.settings.util.isNoTransparent
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.launch

class TemplateHistoryViewHolder(
    dataModelProvider: SettingsTemplateDataModelProvider?,
    itemView: View,
) : BaseSettingsTemplateViewHolder(dataModelProvider, itemView) {
    val deleteTemplateButton: ImageView = itemView.findViewById(R.id.template_delete_button) // 删除按钮
    /**
     * Previews are requested at 80% of the container size, for example a 1000 px wide container
     * gives a preview width of 800.
     */
    private val previewWidth = (SettingsResourceProvider.provideTemplateContainerWidth(context) * 0.8).toInt()
    private val previewHeight = (SettingsResourceProvider.provideTemplateContainerHeight(context) * 0.8).toInt()
    private val version = DeviceUtil.getEditorVersion(context)

    // three image view for show a specific style
    private lateinit var keyguardPreviewView: ImageView // 锁屏视图
    private lateinit var desktopPreviewView: ImageView // 桌面视图

    private lateinit var desktopIconPreview: ImageView // 桌面信息视图

    /**
     * The three lateinit views are created here and must exist before any bind, because the
     * binding methods write to them without checks.
     */
    override fun onViewHolderCreated(itemView: View) {
        super.onViewHolderCreated(itemView)
        Log.d(TAG, "onViewHolderCreated")
        // 创建锁屏预览视图
        keyguardPreviewView = createImageView().apply {
            scaleType = FIT_XY
        }
        addTemplateView(keyguardContainer, keyguardPreviewView)
        desktopPreviewView = createImageView().apply {
            scaleType = FIT_XY
        }
        addTemplateView(desktopContainer, desktopPreviewView)
        desktopIconPreview = createImageView().apply {
            scaleType = CENTER_INSIDE
        }
        addTemplateView(desktopContainer, desktopIconPreview)
        // A click deletes only while isNoTransparent() holds on the button, and each history bind
        // resets its alpha to 0.
        deleteTemplateButton.clickNoRepeat {
            if (deleteTemplateButton.isNoTransparent()) {
                deletePage()
            }
        }
    }

    private fun createImageView() = ImageView(itemView.context).apply {
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }

    override val targetContentView: View get() = itemView // 目标内容View

    /**
     * Returns false only when the bound item type is 4, so a null itemData still counts as showing
     * the button.
     */
    fun shouldShowCustomButton(): Boolean {
        return this.itemData?.itemType != 4
    }

    override fun onViewHolderBound(bean: TemplateItemBean?, position: Int) {
        super.onViewHolderBound(bean, position)
        Log.d(TAG, "onViewHolderBound: data == $bean, position = $position")
        // The non-null assertions are reached only when itemType matched 2 or 4, which means bean
        // is not null. Unknown types are logged, yet the custom button visibility below is still
        // updated.
        when (bean?.itemType) {
            2 -> {
                onBindHistoryTemplate(bean!!, position)
            }

            4 -> {
                onBindThirdPartyTheme(bean!!)
            }

            else -> Log.w(TAG, "onViewHolderBound skipped: Unknown itemType: ${bean?.itemType}")
        }
        setCustomButtonVisible(shouldShowCustomButton())
    }

    private fun onBindHistoryTemplate(bean: TemplateItemBean, position: Int) {
        val historyTemplate = bean.history ?: run {
            Log.w(TAG, "onViewHolderBound failed: history == null, position = $position")
            return
        }
        // At editor version 49 or above the button stays in the layout but starts at alpha 0.
        // Below that version it is removed with GONE.
        if (version >= 49) {
            deleteTemplateButton.visibility = View.VISIBLE
            deleteTemplateButton.alpha = 0f
        } else {
            deleteTemplateButton.visibility = View.GONE
        }
        loadLockAndHomeBitmap(bean)
        // Both flags come from the same field, and any value other than 1 counts as light.
        lockIsDarkColor = historyTemplate.isDarkWallpaper == 1
        homeIsDarkColor = historyTemplate.isDarkWallpaper == 1
        bindDesktopIconPreview(homeIsDarkColor)
        decorateCustomizeBackground(customizeKeyguardBtn, lockIsDarkColor)
        decorateCustomizeBackground(customizeDesktopBtn, homeIsDarkColor)
    }

    private fun loadLockAndHomeBitmap(bean: TemplateItemBean) {
        val historyTemplate = bean.history ?: return
        // When isLoadCompleted is true, the cached bitmaps are shown synchronously and no
        // coroutine is started.
        if (historyTemplate.isLoadCompleted) {
            val keyguardBitmap = historyTemplate.screenshotImage
            val homeBitmap = historyTemplate.homeScreenshot
            Log.d(
                TAG,
                "has loaded,keyguardBitmap=$keyguardBitmap, homeBitmap=$homeBitmap"
            )
            keyguardPreviewView.setImageBitmap(historyTemplate.screenshotImage)
            // When no home screenshot exists, the desktop preview falls back to the lock-screen
            // screenshot.
            desktopPreviewView.setImageBitmap(historyTemplate.homeScreenshot ?: historyTemplate.screenshotImage)
        } else {
            // The results are stored on the bean and the bean is marked loaded, so the provider is
            // asked only once for each bean, however often it is rebound.
            EditorActivityViewModel.getCoroutineScope(context).launch {
                val bmp =
                    dataModelProvider?.getHistoryLockAndHomeBitmap(itemView.context, bean, previewWidth, previewHeight)
                historyTemplate.screenshotImage = bmp?.first
                historyTemplate.homeScreenshot = bmp?.second
                historyTemplate.isLoadCompleted = true
                // A holder may be rebound to another bean before loading finishes, so the identity
                // check keeps late bitmaps from showing on the wrong item.
                if (itemData === bean) {
                    keyguardPreviewView.setImageBitmap(bmp?.first)
                    desktopPreviewView.setImageBitmap(bmp?.second ?: bmp?.first)
                }
            }
        }
    }

    private fun onBindThirdPartyTheme(bean: TemplateItemBean) {
        deleteTemplateButton.visibility = View.GONE // 隐藏删除按钮

        // Each preview is replaced only when its bitmap is non-null.
        bean.thirdPartyThemePreview?.let {
            keyguardPreviewView.setImageBitmap(it)
        }
        bean.thirdPartyThemeHomePreview?.let {
            desktopPreviewView.setImageBitmap(it)
        }
        bindDesktopIconPreview(bean.isThirdPartyDarkMode)
    }

    /**
     * Dark mode picks the white overlay and light mode the black one. On phones, 5 home columns
     * select the five-column drawables and any other count selects the default pair.
     */
    private fun bindDesktopIconPreview(isDarkMode: Boolean) {
        if (DeviceUtil.isPhone()) {
            if (HomeColumnDataSource.getHomeColumns(itemView.context) == 5) { //5列icon
                val resId = if (!isDarkMode) {
                    R.drawable.kg_miui_home_desktop_five_black
                } else {
                    R.drawable.kg_miui_home_desktop_five_white
                }
                desktopIconPreview.setImageResource(resId)
            } else {
                val resId = if (!isDarkMode) {
                    R.drawable.kg_miui_home_desktop_black
                } else {
                    R.drawable.kg_miui_home_desktop_white
                }
                desktopIconPreview.setImageResource(resId)
            }
        } else {
            // 非手机设备：按列数获取桌面色块图
            desktopIconPreview.setImageResource(CommonUtils.getDeskColorBlockForColumn(itemView.context, isDarkMode))
        }
    }

    override val lockTemplateView: View get() = keyguardPreviewView // 锁屏视图

    override val homeTemplateView: View get() = desktopPreviewView // 桌面视图

    override val selfItemView: View get() = itemView

    override val isLockDarkColor: Boolean
        get() = lockIsDarkColor

    override val isHomeDarkColor: Boolean
        get() = homeIsDarkColor

    /**
     * Only item type 2 is passed to the callback. Type 4 items, and holders with no item bound, do
     * nothing.
     */
    private fun deletePage() {
        val itemData = itemData
        val isDeletable = itemData?.itemType == 2

        if (isDeletable) {
            // 数据模型操作
            (callback as CrossViewPagerCallback?)?.onPageDeleted(x, y, itemData as TemplateItemBean)
        }
    }

    companion object {
        private const val TAG = "TemplateHistoryViewHolder"
    }
}
