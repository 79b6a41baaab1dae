/*
 * Describes one always-on-display clock style, filled by Gson from its serialized names, and
 * answers what the display and settings screens ask about it: colors and masks from ColorPool, the
 * background from ImagePool or a theme bitmap, layout params, and which presenter and view class
 * to use. Most behavior methods return fixed defaults that subclasses override, and several
 * results (background name and id, view name, equality, history matching) route through those
 * overridable hooks. Optional components are gated twice: the style must support them and a bit in
 * mAttributeFlag must be set, which the switch methods set or clear.
 */
package com.miui.aod.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.components.ApplyInstanceStyleSelectPresenter;
import com.miui.aod.components.BaseStyleSelectPresenter;
import com.miui.aod.components.view.PureColorAndImageStyleSelectView;
import com.miui.aod.components.view.ThemeStyleView;
import com.miui.aod.other.step.StepUtils;
import com.miui.aod.resource.ColorPool;
import com.miui.aod.resource.ImagePool;
import com.miui.aod.theme.beans.ImageStyleBean;
import com.miui.aod.theme.beans.ThemeBean;
import com.miui.aod.theme.utils.ThemeUtils;
import com.miui.aod.util.ImageUtils;
import com.miui.aod.widget.AODSettings;
import com.miui.aod.widget.IAodClock;

import java.util.Map;

public class StyleInfo {
    /**
     * 表示所有集中到右侧的组件都显示
     */
    public static final int CLUSTER_SHOW_ALL = -2;

    /**
     * 表示所有集中到右侧的组件都不显示
     */
    public static final int CLUSTER_SHOW_NULL = -1;

    /**
     * 默认传递的参数
     */
    public static final String DEFAULT_PARAMETER = "default";

    /**
     * One bit of mAttributeFlag per optional component; the default 0x3 sets only BATTERY_MASK and
     * NOTIFICATION_MASK, so date and time, lunar and step start off.
     */
    private static final int BATTERY_MASK = 1;
    private static final int NOTIFICATION_MASK = 1 << 1;
    private static final int DATE_AND_TIME_MASK = 1 << 2;
    private static final int LUNAR_CONFIG_MASK = 1 << 3;
    private static final int STEP_COMPONENT_MASK = 1 << 4;

    @SerializedName("bg_cluster")
    private int[] mBgCluster;
    @SerializedName("name")
    private String mName;
    @SerializedName("color")
    private String mColorName;
    @SerializedName("bg")
    protected String mClockBg; // 背景

    @SerializedName("is_change_color_alongtime")
    private boolean mIsChangeColorAlongTime; // 是否根据时间变换时钟颜色

    @SerializedName("label")
    private String mLabel; // 标签

    /*
     * 显示属性的开关位，按各 *_MASK 取值
     *
     * @see com.miui.aod.components.BaseStyleSelectPresenter
     */
    @SerializedName("attribute_flag")
    private int mAttributeFlag = 0x3;

    /**
     * Nested styles of the same type, deserialized recursively; this class only stores and returns
     * them.
     */
    @SerializedName("covermode_styleinfo")
    private StyleInfo mCoverModeStyleInfo;

    @SerializedName("real_styleinfo")
    private StyleInfo mRealStyleInfo;

    private boolean mForAodNotification;

    public StyleInfo(String name) {
        mName = name;
    }

    public void setForAodNotification(boolean forAodNotification) {
        mForAodNotification = forAodNotification;
    }

    public boolean isForAodNotification() {
        return mForAodNotification;
    }

    /**
     * A theme takes precedence: when this style has a theme bean the comparison is handed to it
     * with the other's bean, which may be null; otherwise names are compared and a null name never
     * matches. Expects a non-null other.
     */
    public boolean isSameHistoryRecord(StyleInfo other) {
        if (getThemeBean() != null) {
            return getThemeBean().isSameHistoryRecord(other.getThemeBean());
        } else if (mName != null) {
            return mName.equals(other.getName());
        }
        return false;
    }

    public StyleInfo getCoverModeStyleInfo() {
        return mCoverModeStyleInfo;
    }

    public void setCoverModeStyleInfo(StyleInfo styleInfo) {
        mCoverModeStyleInfo = styleInfo;
    }

    public boolean isChangeColorAlongTime() {
        return mIsChangeColorAlongTime;
    }

    public void setChangeColorAlongTime(boolean isChangeColorAlongTime) {
        this.mIsChangeColorAlongTime = isChangeColorAlongTime;
    }

    public String getColorName() {
        return mColorName;
    }

    public void setColorName(String colorName) {
        this.mColorName = colorName;
    }

    /**
     * A null or empty stored name falls back to the subclass default, which in the base class is
     * itself empty.
     */
    public String getClockBgName() {
        if (TextUtils.isEmpty(mClockBg)) {
            return getDefaultClockBgName();
        }
        return mClockBg;
    }

    public void setClockBgName(String bgName) {
        mClockBg = bgName;
    }

    protected String getDefaultClockBgName() {
        return "";
    }

    public int getClockColor() {
        return ColorPool.getClockColor(getColorName());
    }

    /**
     * Time-based color change overrides the named color with the gradient mask; getClockMask
     * applies the same rule with a different per-color lookup.
     */
    public int getIconMask() {
        if (mIsChangeColorAlongTime) {
            return ColorPool.getGradientDrawableMask();
        } else {
            return ColorPool.getIconMask(getColorName());
        }
    }

    /**
     * A lookup result of 0 means the name has no image resource, so the subclass default is tried;
     * the base default is also 0, which setBg treats as no image to load.
     */
    public int getClockBgResID() {
        int id = ImagePool.getImageRes(getClockBgName());
        if (id == 0) {
            id = getDefaultClockBg();
        }
        return id;
    }

    protected int getDefaultClockBg() {
        return 0;
    }

    public String getName() {
        return mName;
    }

    /**
     * 获取蒙版颜色
     */
    public int getClockMask() {
        if (mIsChangeColorAlongTime) {
            return ColorPool.getGradientDrawableMask();
        } else {
            return ColorPool.getClockMaskX(getColorName());
        }
    }

    public int getTopMargin(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.aod_clock_y);
    }

    public int getTopMarginPreview(Context context) {
        return getTopMargin(context);
    }

    /**
     * Preset matching here is by exact runtime class only, so two instances of the same subclass
     * match whatever their color or background.
     */
    public boolean compareToForPresetStyle(StyleInfo other) {
        if (other == null) {
            return false;
        }
        return getClass() == other.getClass();
    }

    /**
     * The battery icon reuses the clock mask, so it also follows time-based coloring.
     */
    public int getBatteryMask() {
        return getClockMask();
    }

    /**
     * Uses the application context, not the view's. imageGravity 1 resizes the background to the
     * mini view size and pads the root; 2 and 6 center it; 2 also picks scale type 1 for a loaded
     * resource, others 0. Does nothing when the layout has no background view.
     */
    public void setBg(View contentView, int imageGravity) {
        Context context = AODApplication.sInstance;
        ImageView bg = contentView.findViewById(R.id.aod_clock_digital_bg);
        if (bg != null) {
            bg.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bg.getLayoutParams();

            if (imageGravity == 1) {
                params.width = context.getResources().getDimensionPixelOffset(R.dimen.aod_mini_view_width);
                params.height = context.getResources().getDimensionPixelOffset(R.dimen.aod_mini_view_height);
                params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.aod_mini_view_with_bg_top_margin);
            } else if (imageGravity == 2
                    || imageGravity == 6) {
                params.gravity = Gravity.CENTER;
            }
            bg.setLayoutParams(params);

            // Copies the background's side and bottom padding onto the root and zeroes its top
            // padding, matching the resized background set just above.
            if (imageGravity == 1) {
                FrameLayout root = contentView.findViewById(R.id.aod_digital_root);
                root.setPadding(bg.getPaddingLeft(), 0, bg.getPaddingRight(), bg.getPaddingBottom());
            }

            // 主题图片样式直接使用主题中的图片
            if (getThemeBean() instanceof ImageStyleBean){
                ImageStyleBean imageStyleBean = (ImageStyleBean) getThemeBean();
                bg.setImageBitmap(
                        ThemeUtils.getBitmap(context, imageStyleBean, imageStyleBean.mImg));
            } else {
                // A resource id of 0 leaves the image view showing whatever it already had.
                int resID = getClockBgResID();
                int scaleType = imageGravity == 2 ? 1 : 0;
                if (resID != 0) {
                    ImageUtils.loadIntoImage(bg, resID, scaleType);
                }
            }
        }
    }

    /**
     * 返回完整的标题
     *
     * @return 完整标题的具体内容
     */
    public String getFullTitle() {
        // Reads the string through the application instance, so no view context is needed;
        // subclasses change the title by overriding getTitleResId.
        Context context = AODApplication.sInstance;
        return context.getResources().getString(getTitleResId());
    }

    public int getTitleResId() {
        return R.string.aod_main_decorate_aod_clock_py;
    }

    @Override
    public boolean equals(Object object) {
        // Colors count only where set: if either side has a non-empty color name, both names must
        // match; when both are empty only background resource ids decide. The runtime class is not
        // compared, so different subclasses with equal color and background are equal.
        if (object instanceof StyleInfo) {
            StyleInfo styleInfo = (StyleInfo) object;
            if (!TextUtils.isEmpty(styleInfo.getColorName())
                    && !styleInfo.getColorName().equals(
                            getColorName())) {
                return false;
            }
            if (!TextUtils.isEmpty(getColorName())
                    && !getColorName().equals(styleInfo.getColorName())) {
                return false;
            }
            return styleInfo.getClockBgResID() == getClockBgResID();
        }
        return false;
    }

    public void initConfig(Context context) {
    }

    /**
     * Type 0 selects the apply-instance presenter; every other type gets the base presenter, both
     * returned as class names.
     */
    public String getStyleSelectPresenterName(int type) {
        if (type == 0) {
            return ApplyInstanceStyleSelectPresenter.class.getName();
        } else {
            return BaseStyleSelectPresenter.class.getName();
        }
    }

    /**
     * Final so a themed style always gets the theme view; unthemed styles defer to the overridable
     * getStyleSelectViewName.
     */
    public final String getStyleSelectOrThemeViewName() {
        if (getThemeBean() == null) {
            return getStyleSelectViewName();
        } else {
            return ThemeStyleView.class.getName();
        }
    }

    public String getStyleSelectViewName() {
        return PureColorAndImageStyleSelectView.class.getName();
    }

    public boolean usingNormalPositionStrategy() {
        return false;
    }
    
    /**
     * Sets both dimensions to wrap content whatever the position, as does the clock content
     * variant below.
     */
    public void dealAodContentContainerLayoutParams(ViewGroup.LayoutParams containerLayoutParams, int position) {
        containerLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        containerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void dealAodContainerLayoutParam(ViewGroup.LayoutParams layoutParams, int type, Context context, boolean changeAlongTime) {
        ;
    }

    public void dealClockContentContainerLayoutParams(ViewGroup.LayoutParams layoutParams, int clusterPosition) {
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Type 4 leaves the caller's width and height untouched; every other type wraps content.
     */
    public void dealContentLayoutParams(ViewGroup.LayoutParams layoutParams, int type) {
        if (type != 4) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    public boolean dealNotificationWidgetLayoutParams() {
        return false;
    }

    /**
     * Evaluates to 2400; subclasses may return their own value.
     */
    public int getNotificationAnimTime() {
        return 400 * 6;
    }

    /**
     * 返回是否支持变色
     */
    public boolean supportChangeColorAlongTime() {
        return false;
    }

    public int getClockGravity() {
        return Gravity.CENTER;
    }

    public boolean isLeftGravity() {
        return false;
    }

    public boolean isRightGravity() {
        return false;
    }

    public boolean supportBatteryIcon() {
        return true;
    }

    public boolean needInflateBattery(Context content) {
        return false;
    }

    public boolean supportDateAndTime() {
        return false;
    }

    public boolean supportStepComponent() { return false; }

    /**
     * Lunar support follows the global AOD setting rather than a fixed value.
     */
    public boolean supportLunarTime(Context context) {
        return AODSettings.supportShowLunarDate(context);
    }

    /**
     * 设置样式是否适合显示
     *
     * @param context AOD所处的Context
     * @return 如果无效则不显示，即不可选择该样式
     */
    public boolean isValidForShow(Context context) {
        return true;
    }

    /**
     * 返回是否支持通知信息
     */
    public boolean supportNotificationIcon() {
        return true;
    }

    public boolean supportHideClock() {
        return false;
    }

    /**
     * Base styles carry no theme: the setter drops its argument and the getter returns null, so
     * isSameHistoryRecord compares names, setBg loads a resource and getStyleSelectOrThemeViewName
     * picks the select view.
     */
    public void setThemeBean(ThemeBean theme) {
    };

    public ThemeBean getThemeBean() {
        return null;
    };

    public IAodClock createAodClock(boolean quickSwitchCoverMode, int clockPosition) {
        return null;
    }

    public long getStartDelay() {
        return 0;
    }

    public boolean supportSuperWallpaperMode() {
        return false;
    }

    public long getInnerStartDelay() {
        return 0;
    }

    public boolean hasAnimation() {
        return false;
    }

    public boolean needSendNotificationCommand() {
        return false;
    }

    public boolean needSendUpdateTimeCommand() {
        return false;
    }

    public boolean needInflateNotification() {
        return true;
    }

    public void onDeleteHistoryRecord(Context context) {
        ;
    }

    public int[] getBgCluster() {
        return mBgCluster;
    }

    public void setBgCluster(int[] bgCluster) {
        mBgCluster = bgCluster;
    }

    public int getPreviewTopPaddingResId() {
        return R.dimen.aod_clock_top_margin;
    }

    public PresetStyle getPresetStyle() {
        return null;
    }

    public Map<String, Object> getParameterForAnalytic() {
        return null;
    }

    public int getTranslationY(Context content) {
        return 0;
    }

    /**
     * Each switch sets its bit on true and clears it on false, leaving the other bits alone; from
     * 0x3, switchOnDateAndTime(true) gives 0x7 and switchOnBatteryIcon(false) then gives 0x6.
     */
    public void switchOnBatteryIcon(boolean sticky) {
        if (sticky) {
            mAttributeFlag |= BATTERY_MASK;
        } else {
            mAttributeFlag &= ~BATTERY_MASK;
        }
    }

    public void switchOnNotificationIcon(boolean sticky) {
        if (sticky) {
            mAttributeFlag |= NOTIFICATION_MASK;
        } else {
            mAttributeFlag &= ~NOTIFICATION_MASK;
        }
    }

    public void switchOnDateAndTime(boolean sticky) {
        if (sticky) {
            mAttributeFlag |= DATE_AND_TIME_MASK;
        } else {
            mAttributeFlag &= ~DATE_AND_TIME_MASK;
        }
    }

    public void switchOnStepComponent(boolean sticky) {
        if (sticky) {
            mAttributeFlag |= STEP_COMPONENT_MASK;
        } else {
            mAttributeFlag &= ~STEP_COMPONENT_MASK;
        }
    }

    /**
     * A set bit counts only when the style supports the component; the step check also requires
     * device support from StepUtils.
     */
    public boolean isNotificationSwitchOn() {
        return supportNotificationIcon() && (mAttributeFlag & NOTIFICATION_MASK) != 0;
    }

    public boolean isStepComponentSwitchOn() {
        return StepUtils.supportStepComponent() && supportStepComponent() && (mAttributeFlag & STEP_COMPONENT_MASK) != 0;
    }

    public boolean isBatterySwitchOn() {
        return supportBatteryIcon() && (mAttributeFlag & BATTERY_MASK) != 0;
    }

    public boolean isDateAndTimeSwitchOn() {
        return supportDateAndTime() && (mAttributeFlag & DATE_AND_TIME_MASK) != 0;
    }

    public boolean isLunarSwitchOn(Context context) {
        return supportLunarTime(context) && (mAttributeFlag & LUNAR_CONFIG_MASK) != 0;
    }

    /**
     * Works like the switch methods above, on LUNAR_CONFIG_MASK.
     */
    public void setLunarSwitchOn(boolean sticky) {
        if (sticky) {
            mAttributeFlag |= LUNAR_CONFIG_MASK;
        } else {
            mAttributeFlag &= ~LUNAR_CONFIG_MASK;
        }
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public StyleInfo getRealStyleInfo() {
        return mRealStyleInfo;
    }

    public void setRealStyleInfo(StyleInfo styleInfo) {
        mRealStyleInfo = styleInfo;
    }

    /**
     * Holds a title resource and its parameter strings, stored as given; the base getPresetStyle
     * returns null instead of one.
     */
    public static class PresetStyle {
        public int mTitleResId;
        public String[] mStyleParameters;
        public PresetStyle(int titleResId, String[] styleParams) {
            this.mTitleResId = titleResId;
            this.mStyleParameters = styleParams;
        }
    }
}
