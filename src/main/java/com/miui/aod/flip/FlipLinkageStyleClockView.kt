/*
 * Hosts a tiny clock for the flip-linkage always-on display: an AODTinyMiuiClockView is inflated
 * into the clock container once this layout finishes inflating. Callers supply style data with
 * setStyleInfo, build the clock with initClockView, then drive it with updateTime, changeRotation
 * and setClockViewVisible. Several fields are lateinit, so the call order matters: setStyleInfo
 * before initClockView, initClockView before setClockViewVisible, and bindView before
 * getRealViewHeight.
 */
package com.miui.aod.flip

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.miui.aod.AODApplication
import com.miui.aod.R
import com.miui.aod.Utils
import com.miui.aod.category.FlipLinkageClockCategoryInfo
import com.miui.aod.common.StyleInfo
import com.miui.aod.util.ReflectUtil
import com.miui.aod.widget.Direction
import com.miui.clock.tiny.model.TinyClockBean
import com.miui.clock.tiny.model.TinyClockViewType
import com.miui.clock.utils.GlobalColorUtils

class FlipLinkageStyleClockView @JvmOverloads constructor(
    private val mContext: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(mContext, attributeSet, defStyleAttr) {
    private lateinit var mStyleInfo: FlipLinkageClockCategoryInfo
    private lateinit var templateId: FlipLinkageTemplateId
    /**
     * Typed as nullable, but it reads a lateinit field, so using it before onFinishInflate throws
     * instead of returning null.
     */
    val miuiClockView: AODTinyMiuiClockView? get() = mMiuiClockView
    private lateinit var mMiuiClockView: AODTinyMiuiClockView
    /**
     * Looked up on first use, by which time this layout's children exist.
     */
    private val clockFrameLayout by lazy {
        findViewById<FrameLayout>(R.id.id_clock_container)
    }
    private lateinit var mClockInfoContainer: View
    private lateinit var mIcon: View
    private var isBindView = false

    override fun onFinishInflate() { 
        super.onFinishInflate()
        // Inflation uses the configuration of the AOD density context or of the SystemUI context,
        // depending on the process, rather than this view's own configuration.
        val configuration = (
            if (Utils.isAodProcess()) AODApplication.aodSettingDensityContext else AODApplication.sysuiContext
        ).resources.configuration
        val newConfigContext = mContext.createConfigurationContext(configuration)
        if (!Utils.isAodProcess()) {
            try {
                // Outside the AOD process, the new context's class loader field is set to
                // mContext's loader before inflating; a failure is only logged and inflation still
                // goes ahead.
                ReflectUtil.setObjectField(newConfigContext, "mClassLoader", mContext.classLoader)
            } catch (e: Exception) {
                Log.d(TAG, "error:", e)
            }
        }
        // Attaches the inflated layout directly to the clock container, then keeps its clock view
        // and gives it the original context.
        LayoutInflater.from(newConfigContext).inflate(R.layout.view_aod_flip_linkage_tiny_clock_container, clockFrameLayout, true)
        mMiuiClockView = clockFrameLayout.findViewById(R.id.aod_tiny_miui_clockview)
        mMiuiClockView.setGlobalContext(mContext)
    }

    fun updateTime(){
        mMiuiClockView.updateTime()
    }

    fun bindView() {
        mClockInfoContainer =  findViewById(R.id.id_clock_info_container)
        mIcon = findViewById(R.id.id_privacy_icon_container)
        isBindView = true
    }

    fun initClockView(templateId: FlipLinkageTemplateId) {
        this.templateId = templateId
        val bean = TinyClockBean() 
        // The enum name is lowercased, so Interactive_Pets becomes interactive_pets.
        bean.templateId = templateId.toString().lowercase()
        // Colors are converted for both the 0 and 180 cases, and the log prints the converted and
        // the source values in hex.
        bean.primaryColor = GlobalColorUtils.transformAodColor(mStyleInfo.clockInfo.primaryColor)
        bean.primaryColor180 = GlobalColorUtils.transformAodColor(mStyleInfo.clockInfo.primaryColor180)
        Log.d(TAG,"aodColor: 0:#${Integer.toHexString(bean.primaryColor)} 180:#${Integer.toHexString(bean.primaryColor180)} , " +
                "startColor: 0:#${Integer.toHexString(mStyleInfo.clockInfo.primaryColor)} 180:#${Integer.toHexString(mStyleInfo.clockInfo.primaryColor180)}")
        bean.isWallpaperDark = mStyleInfo.clockInfo.wallpaperDark
        bean.isWallpaperDark180 = mStyleInfo.clockInfo.wallpaperDark180
        bean.style = mStyleInfo.clockInfo.style
        bean.blendColor = mStyleInfo.clockInfo.blendColor
        bean.blendColor180 = mStyleInfo.clockInfo.blendColor180
        bean.isNeedInverseColor = mStyleInfo.clockInfo.needInverseColor
        mMiuiClockView.init(bean)
    }

    fun changeRotation(direction: Direction){
        Log.v(TAG, "changeRotation: $direction")
        // A right cutout maps to 2 and a left one to 0; any other direction leaves the clock's
        // rotation unchanged.
        if (direction == Direction.CAMERA_CUTOUT_ON_THE_RIGHT) {
            mMiuiClockView.changeRotation(2)
        } else  if (direction == Direction.CAMERA_CUTOUT_ON_THE_LEFT) {
            mMiuiClockView.changeRotation(0)
        }
    }

    fun getClockBean(): TinyClockBean? {
        return mMiuiClockView.getClockBean()
    }

    fun getRealViewHeight(): Int {
       // Adds the two measured heights, for example 300 + 80 = 380; both are 0 before a measure
       // pass.
       return clockFrameLayout.measuredHeight + mClockInfoContainer.measuredHeight
    }
    fun setStyleInfo(styleInfo: StyleInfo) {
        // Throws ClassCastException unless the info is a FlipLinkageClockCategoryInfo.
        mStyleInfo = styleInfo as FlipLinkageClockCategoryInfo
    }

    fun setClockViewVisible(visible: Boolean) {
        // Hiding uses INVISIBLE, which keeps the layout space. Splicing and Classic toggle both
        // date and time, while Doodle, Pets and Bubble toggle only time. Interactive_Pets and
        // AI_Pets always show the THIS view, whatever the flag says.
        when(templateId) {
            FlipLinkageTemplateId.SPLICING,
            FlipLinkageTemplateId.Classic -> {
                mMiuiClockView.getIClockView(TinyClockViewType.DATE).visibility = if (visible) View.VISIBLE else View.INVISIBLE
                mMiuiClockView.getIClockView(TinyClockViewType.TIME).visibility = if (visible) View.VISIBLE else View.INVISIBLE
            }
            FlipLinkageTemplateId.Doodle,
            FlipLinkageTemplateId.Pets,
            FlipLinkageTemplateId.Bubble -> {
               mMiuiClockView.getIClockView(TinyClockViewType.TIME).visibility = if (visible) View.VISIBLE else View.INVISIBLE
            }
            FlipLinkageTemplateId.Interactive_Pets,
            FlipLinkageTemplateId.AI_Pets -> {
                mMiuiClockView.getIClockView(TinyClockViewType.THIS).visibility = View.VISIBLE
            }
            else -> {
                mMiuiClockView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            }
        }
    }
}
