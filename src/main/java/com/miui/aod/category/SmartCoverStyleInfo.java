/*
 * Describes the smart cover clock style, chosen from two presets that differ only in their
 * serialized "style" value. It builds a SmartCoverClock for any mode, hides the background image,
 * right-aligns the AOD container in some modes, and reports the style to analytics. The show-only
 * flag is only stored and exposed here.
 */
package com.miui.aod.category;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.miui.aod.R;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.ClockStyleSelectView;
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.SmartCoverClock;

import java.util.Map;

/**
 * Smart cover clock with no background image, right-aligned in modes LARGE, REAL and THUMBNAIL_REAL, and offered as
 * two preset styles.
 */
public class SmartCoverStyleInfo extends CategoryInfo{
    public static final int style_a = 0;
    public static final int style_b = 1;
    /**
     * Defaults to style_a. The JSON strings in getPresetStyle use the same "style" key as this
     * field.
     */
    @SerializedName("style")
    private int mStyle = style_a;
    @SerializedName("smart_cover_showonly")
    private boolean mSmartCoverShowOnly = false;

    public SmartCoverStyleInfo() {
        super("smart_cover");
    }

    @Override
    public IAodClock createAodClock(boolean isPreview, int screenType) {
        // isPreview is ignored here; only the mode reaches SmartCoverClock.
        return new SmartCoverClock(screenType);
    }

    @Override
    public void setBg(View view, int mode) {
        if (view.findViewById(R.id.clock_image) != null) {
            view.findViewById(R.id.clock_image).setVisibility(View.GONE);
        }
    }

    @Override
    public StyleInfo.PresetStyle getPresetStyle() {
        // There is one JSON string per style, in the order style_a then style_b.
        String[] styles = {"{\"style\":\"0\"}", "{\"style\":\"1\"}"};
        return new StyleInfo.PresetStyle(R.string.smart_cover_preset_title, styles);
    }

    @Override
    public int getClockGravity() {
        return Gravity.RIGHT;
    }

    @Override
    public void dealAodContainerLayoutParam(ViewGroup.LayoutParams layoutParams, int mode, Context context, boolean isPreview) {
        // Other modes, and params that are not FrameLayout.LayoutParams, are left untouched. The
        // gravity comes from getClockGravity, so the two always agree.
        if ((mode == CategoryConstants.LARGE || mode == CategoryConstants.REAL || mode == CategoryConstants.THUMBNAIL_REAL) && layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
            frameLayoutParams.gravity = getClockGravity();
        }
    }

    @Override
    public String getStyleSelectViewName() {
        return ClockStyleSelectView.class.getName();
    }

    @Override
    public boolean hasAnimation() {
        return true;
    }

    @Override
    public long getStartDelay() {
        // set a delay of 300ms
        return 300;
    }

    public boolean isSmartCoverShowOnly() {
        return mSmartCoverShowOnly;
    }

    public void setSmartCoverShowOnly(boolean smartCoverShowOnly) {
        mSmartCoverShowOnly = smartCoverShowOnly;
    }

    @Override
    public int getTitleResId() {
        return R.string.smart_cover_title;
    }

    @Override
    public boolean supportChangeColorAlongTime() {
        return true;
    }

    @Override
    public boolean supportLunarTime(Context context) {
        return false;
    }

    public int getStyle() {
        return mStyle;
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    @Override
    public boolean needInflateNotification() {
        return false;
    }

    @Override
    public boolean compareToForPresetStyle(StyleInfo styleInfo) {
        // The base comparison must pass first. After that, the cast assumes styleInfo is a
        // SmartCoverStyleInfo, and two presets match only when their style values are equal.
        if (!super.compareToForPresetStyle(styleInfo)) {
            return false;
        }
        return ((SmartCoverStyleInfo) styleInfo).getStyle() == getStyle();
    }

    public @interface IStyle {
    }

    @Override
    public Map<String, Object> getParameterForAnalytic() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("style_name", "simple_clock");
        params.put("style_event", "simple_clock");
        // Any style other than style_a, not just style_b, reports "style2".
        params.put("style_type", getStyle() == style_a ? "style1" : "style2");
        return params;
    }
}
