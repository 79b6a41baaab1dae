/*
 * Hosts one template-driven clock in a full-size frame and tints it from a wallpaper bitmap. Once
 * the caller runs init, the current template config is fetched on the IO dispatcher and a clock is
 * built from its template id, then attached and bound. Color picking waits for the clock's init
 * listener and runs on the Default dispatcher. The wallpaper bitmap is read only when that
 * listener fires, so if it is still null then, no color is applied.
 */
package com.miui.keyguard.editor.edit

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import com.miui.keyguard.editor.base.TemplateViewFactory
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "ThemeClockView"

class ThemeClockView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {
    /**
     * Stays null until the config loads, so every later use goes through safe calls.
     */
    private var clockView: BaseClockView? = null

    @JvmField
    protected var wallpaperForPickColor: Bitmap? = null
    /**
     * If loading yields null, no clock is created and the frame stays empty.
     */
    private var templateConfig: CommonConfig? = null

    protected var autoColorPicker: AutoColorPicker? = null

    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
    }

    // Loads the current template config off the main thread, then builds the clock view and
    // tints it from the wallpaper once the clock has finished its own initialization.
    fun init(
        context: Context, wallpaperType: String, coroutineScope: CoroutineScope
    ) {
        coroutineScope.launch {
            templateConfig = withContext(Dispatchers.IO) {
                TemplateApi.getInstance(context).getCurrentTemplateConfigInternal(true)
            }

            templateConfig?.let { commonConfig: CommonConfig ->
                val templateId = templateConfig?.lockscreenInfo?.clockInfo?.templateId
                // The id is null when any link in the config chain is null, and is passed to the
                // factory as it is.
                clockView = TemplateViewFactory.create(context, templateId)
                clockView?.initForTheme()
                clockView?.layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
                // The picker is taken from the clock before the listener is registered, so the
                // callback can use it.
                autoColorPicker = clockView?.createAutoColorPicker()
                addView(clockView)
                clockView?.initTemplateBean(commonConfig.lockscreenInfo, wallpaperType)
                clockView?.addMiuiClockViewInitListener {
                    coroutineScope.launch {
                        // The bitmap is read when the callback runs, not when init is called.
                        wallpaperForPickColor?.let {
                            val colorData = withContext(Dispatchers.Default) {
                                // This yields null when no picker was created.
                                autoColorPicker?.pickColor(it)
                            }
                            Log.d(
                                TAG,
                                "init: wallpaperForPickColor w=" + wallpaperForPickColor?.width + " h=" + wallpaperForPickColor?.height + " autoColorPicker:" + (this@ThemeClockView.autoColorPicker != null) + " colorData:" + (colorData?.clockPalette != null)
                            )
                            // A null result leaves the clock's colors as they were.
                            colorData?.let { data ->
                                clockView?.updateClockColor(data)
                            }
                        }
                    }
                }
            }
        }
    }
}
