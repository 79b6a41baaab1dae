/*
 * Describes the linear text-time clock style, which has three layouts chosen by two serialized
 * flags: centred horizontal, vertical, and left-aligned horizontal. createAodClock, getColorName,
 * getClockGravity, getTopMargin and getClockMask each read these flags, and left gravity takes
 * priority over vertical when the clock is picked. Preset styles are given as JSON fragments that
 * set the same flags, and compareToForPresetStyle matches styles by them.
 */
package com.miui.aod.category;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.ClockStyleSelectView;
import com.miui.aod.resource.ColorPool;
import com.miui.aod.widget.HorizontalClock;
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.VerticalClock;

import java.util.Map;

public class LinearTimeCategoryInfo extends CategoryInfo {

    /**
     * Serialized flags that pick the layout; see createAodClock for which one wins when both are
     * set.
     */
    @SerializedName("is_vertical")
    private boolean mIsVertical;
    @SerializedName("is_left_gravity")
    private boolean mIsLeftGravity;

    public LinearTimeCategoryInfo() {
        super("linear_timetext");
    }

    @Override
    public IAodClock createAodClock(boolean isPreview, int screenType) {
        // Screen types SMALL and THUMBNAIL always get a non-preview clock
        isPreview = screenType == CategoryConstants.SMALL
                || screenType == CategoryConstants.THUMBNAIL
                ? false : isPreview;

        // Left gravity is checked first, so a style with both flags set gets a left-aligned
        // horizontal clock.
        if (isLeftGravity()) {
            return new HorizontalClock(screenType, isPreview, Gravity.LEFT);
        } else if (mIsVertical) {
            return new VerticalClock(screenType, isPreview);
        } else {
            return new HorizontalClock(screenType, isPreview, Gravity.CENTER);
        }
    }

    /**
     * A left-aligned clock returns the inherited colour unchanged, even when it is empty. For the
     * other layouts an empty colour gets a default gradient: aod_gradient_2 when vertical,
     * aod_gradient_1 when horizontal.
     */
    @Override
    public String getColorName() {
        String color = super.getColorName();
        if (isLeftGravity()) {
            return color;
        }
        if (TextUtils.isEmpty(color)) {
            if (mIsVertical) {
                color = "aod_gradient_2";
            } else {
                color = "aod_gradient_1";
            }
        }
        return color;
    }

    public void setLeftGravity(boolean leftGravity) {
        mIsLeftGravity = leftGravity;
    }

    @Override
    public boolean isLeftGravity() {
        return  mIsLeftGravity;
    }

    @Override
    public int getClockGravity() {
        if (mIsLeftGravity) {
            return Gravity.LEFT;
        }
        return super.getClockGravity();
    }

    @Override
    public boolean hasAnimation() {
        return true;
    }

    /**
     * Three presets, each a JSON fragment using the serialized keys: centred horizontal, vertical,
     * and left-aligned.
     */
    @Override
    public PresetStyle getPresetStyle() {
        return new PresetStyle(R.string.clock_text_gravity_l_preset_name, new String[] {
                "{\"panel\":\"CENTER_HORIZON\"}",
                "{\"is_vertical\":true}",
                "{\"is_left_gravity\":true}"
        });
    }

    /**
     * Only hides the bottom-left colour view; the colour argument is not applied.
     */
    @Override
    public void setBg(View moveLayout, int color) {
        View left_bottom = moveLayout.findViewById(R.id.left_bottom_bg_color_view);
        if (left_bottom != null) {
            left_bottom.setVisibility(View.GONE);
        }
    }

    @Override
    public int getNotificationAnimTime() {
        return 1500;
    }

    @Override
    public int getPreviewTopPaddingResId() {
        return R.dimen.camera_preview_top_padding;
    }
    @Override
    public long getStartDelay() {
        return 300L;
    }

    @Override
    public boolean supportStepComponent() {
        return true;
    }

    @Override
    public String getFullTitle() {
        if (mIsVertical) {
            return AODApplication.sInstance.getResources().getString(R.string.clock_category_vertical_clock_text_time_title_card);
        }
        return AODApplication.sInstance.getResources().getString(R.string.aod_settings_time_text_title);
    }

    /**
     * Matches on the two layout flags only, so styles that differ only in colour count as the same
     * preset.
     */
    @Override
    public boolean compareToForPresetStyle(StyleInfo other) {
        if (other != null && other instanceof LinearTimeCategoryInfo) {
            return ((LinearTimeCategoryInfo) other).isLeftGravity() == isLeftGravity()
                    && ((LinearTimeCategoryInfo) other).isVertical() == isVertical();
        }
        return false;
    }

    @Override
    public String getStyleSelectViewName() {
        return ClockStyleSelectView.class.getName();
    }

    /**
     * Vertical clocks use their own top margin dimension; the other layouts use the inherited
     * margin.
     */
    @Override
    public int getTopMargin(Context context) {
        if (isVertical()) {
            return context.getResources().getDimensionPixelOffset(R.dimen.vertical_clock_top_margin);
        }
        return super.getTopMargin(context);
    }

    /**
     * Vertical clocks look up the mask from ColorPool by the resolved colour name, which includes
     * the gradient default from getColorName.
     */
    @Override
    public int getClockMask() {
        if (isVertical()) {
            return ColorPool.getClockMaskY(getColorName());
        }
        return super.getClockMask();
    }

    @Override
    public boolean supportChangeColorAlongTime() {
        return true;
    }

    public boolean isVertical() {
        return mIsVertical;
    }

    public void setVertical(boolean vertical) {
        mIsVertical = vertical;
    }

    /**
     * Vertical is checked first here: style2 for vertical, style3 for left-aligned, style1 for
     * centred horizontal.
     */
    @Override
    public Map<String, Object> getParameterForAnalytic() {
        Map<String, Object> jsonParam = new ArrayMap<>();
        String style = isVertical() ? "style2"
                : isLeftGravity() ? "style3"
                : "style1";
        jsonParam.put("style_name", "standard");
        jsonParam.put("style_event", "standard");
        jsonParam.put("style_type", style);
        return jsonParam;
    }
}
