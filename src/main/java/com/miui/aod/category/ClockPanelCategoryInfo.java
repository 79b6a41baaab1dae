/*
 * Style for the clock_panel category. Its state is a panel id, a secondary color name and an
 * optional theme clock bean, all mapped to JSON fields by Gson. A missing panel falls back to
 * CLOCK_STYLE_STATIC_1, and static tables turn panel ids into accessibility strings and analytics
 * names. Once a theme bean is set, the battery and notification switches are mirrored into it and
 * read back from it. The other overrides supply the clock view, seven preset parameter strings,
 * the battery mask drawable and fixed animation values.
 */
package com.miui.aod.category;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.miui.aod.R;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.DrawableData;
import com.miui.aod.components.view.ClockStyleSelectView;
import com.miui.aod.resource.AodDrawables;
import com.miui.aod.theme.beans.ClockStyleBean;
import com.miui.aod.theme.beans.ThemeBean;
import com.miui.aod.widget.ClockPanel;
import com.miui.aod.widget.IAodClock;

import java.util.Map;

public class ClockPanelCategoryInfo extends CategoryInfo {
    /**
     * Panel ids and layout option keys mapped to string resources; getPanelName reads it for
     * display names.
     */
    public static final Map<String, Integer> ACCESSIBILITY_NAME_MAP = new ArrayMap<>();
    @SerializedName("panel")
    private String mPanel;
    @SerializedName("secondary_color")
    private String mPanelSecondaryColor;
    @SerializedName("theme_style_info")
    private ClockStyleBean mThemeStyleBean;

    static {
        ACCESSIBILITY_NAME_MAP.put("CLOCK_STYLE_STATIC_1", R.string.clock_style_static_1);
        ACCESSIBILITY_NAME_MAP.put("CLOCK_STYLE_STATIC_2", R.string.clock_style_static_2);
        ACCESSIBILITY_NAME_MAP.put("CLOCK_STYLE_STATIC_3", R.string.clock_style_static_3);
        ACCESSIBILITY_NAME_MAP.put("CLOCK_STYLE_STATIC_4", R.string.clock_style_static_4);
        ACCESSIBILITY_NAME_MAP.put("CLOCK_STYLE_STATIC_5", R.string.clock_style_static_5);
        ACCESSIBILITY_NAME_MAP.put("CLOCK_STYLE_STATIC_6", R.string.clock_style_static_6);
        ACCESSIBILITY_NAME_MAP.put("CLOCK_STYLE_STATIC_7", R.string.clock_style_static_7);

        ACCESSIBILITY_NAME_MAP.put("CENTER_HORIZON", R.string.clock_gravity_center);
        ACCESSIBILITY_NAME_MAP.put("is_vertical", R.string.clock_vertical);
        ACCESSIBILITY_NAME_MAP.put("is_left_gravity", R.string.clock_gravity_left);
        ACCESSIBILITY_NAME_MAP.put("style_0", R.string.clock_style_0);
        ACCESSIBILITY_NAME_MAP.put("style_1", R.string.clock_style_1);
    }

    /**
     * Panel id to analytics name, listed only for the seven static panels.
     */
    private static final Map<String, String> sNameMap = new ArrayMap<>();

    static {
        sNameMap.put("CLOCK_STYLE_STATIC_1","clock_face1");
        sNameMap.put("CLOCK_STYLE_STATIC_2","clock_face2");
        sNameMap.put("CLOCK_STYLE_STATIC_3","clock_face3");
        sNameMap.put("CLOCK_STYLE_STATIC_4","clock_face4");
        sNameMap.put("CLOCK_STYLE_STATIC_5","clock_face5");
        sNameMap.put("CLOCK_STYLE_STATIC_6","clock_face6");
        sNameMap.put("CLOCK_STYLE_STATIC_7","clock_face7");
    }

    public String getPanel() {
        return mPanel;
    }

    /**
     * Null and the empty string both count as no panel, so JSON without a "panel" field reports
     * CLOCK_STYLE_STATIC_1.
     */
    public String getPanelORDefault() {
        return TextUtils.isEmpty(mPanel) ? "CLOCK_STYLE_STATIC_1" : mPanel;
    }

    /**
     * An id with no map entry is returned as is, and an empty resource string also falls back to
     * the id. For example, no panel becomes CLOCK_STYLE_STATIC_1 and then its clock_style_static_1
     * string, while "custom" comes back as "custom".
     */
    public String getPanelName(Context context) {
        String panel = getPanelORDefault();
        Integer resId = ACCESSIBILITY_NAME_MAP.get(panel);
        String name;
        if (panel == null || resId == null) {
            name = panel;
        } else {
            name = context.getString(resId);
        }
        return TextUtils.isEmpty(name) ? getPanelORDefault() : name;
    }

    public void setPanel(String panel) {
        this.mPanel = panel;
    }

    @Override
    public void setThemeBean(ThemeBean themeBean) {
        // A ThemeBean that is not a ClockStyleBean throws ClassCastException. Null clears the
        // bean, so the switch getters fall back to the superclass.
        mThemeStyleBean = (ClockStyleBean) themeBean;
    }

    @Override
    public ClockStyleBean getThemeBean() {
        return mThemeStyleBean;
    }

    public ClockPanelCategoryInfo() {
        super("clock_panel");
    }

    /**
     * Positions SMALL and THUMBNAIL ignore isScreenOn and always pass false.
     */
    @Override
    public IAodClock createAodClock(boolean isScreenOn, int position) {
        IAodClock clock;
        if (position == CategoryConstants.SMALL || position == CategoryConstants.THUMBNAIL) {
            clock = new ClockPanel(position, false);
        } else {
            clock = new ClockPanel(position, isScreenOn);
        }
        return clock;
    }

    public String getSecondaryColor() {
        return mPanelSecondaryColor;
    }

    public void setSecondaryColor(String name) {
        mPanelSecondaryColor = name;
    }

    @Override
    public PresetStyle getPresetStyle() {
        // One parameter string for each static panel, 1 to 7, each setting only the panel field.
        return new PresetStyle(R.string.category_clock_panel, new String[]{
                "{\"panel\":\"CLOCK_STYLE_STATIC_1\"}",
                "{\"panel\":\"CLOCK_STYLE_STATIC_2\"}",
                "{\"panel\":\"CLOCK_STYLE_STATIC_3\"}",
                "{\"panel\":\"CLOCK_STYLE_STATIC_4\"}",
                "{\"panel\":\"CLOCK_STYLE_STATIC_5\"}",
                "{\"panel\":\"CLOCK_STYLE_STATIC_6\"}",
                "{\"panel\":\"CLOCK_STYLE_STATIC_7\"}"});
    }

    @Override
    public boolean compareToForPresetStyle(StyleInfo styleInfo) {
        if (!super.compareToForPresetStyle(styleInfo)) {
            return false;
        }
        // The cast throws ClassCastException if the argument is another kind of style.
        ClockPanelCategoryInfo style = (ClockPanelCategoryInfo) styleInfo;

        // TextUtils.equals treats two null panels as equal but null and "" as different.
        if (!TextUtils.equals(this.mPanel, style.getPanel())) {
            return false;
        }

        return true;
    }

    /**
     * Only color name, background resource id and panel are compared. Each side's non-empty color
     * or panel must equal the other's, so null and "" match, while "white" against null fails at
     * the second check.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ClockPanelCategoryInfo)) {
            return false;
        }
        ClockPanelCategoryInfo other = (ClockPanelCategoryInfo) obj;

        if (!TextUtils.isEmpty(other.getColorName()) && !other.getColorName().equals(this.getColorName())) {
            return false;
        }
        if (!TextUtils.isEmpty(this.getColorName()) && !this.getColorName().equals(other.getColorName())) {
            return false;
        }
        if (other.getClockBgResID() != this.getClockBgResID()) {
            return false;
        }
        if (!TextUtils.isEmpty(this.getPanel()) && !this.getPanel().equals(other.getPanel())) {
            return false;
        }
        if (!TextUtils.isEmpty(other.getPanel()) && !other.getPanel().equals(this.getPanel())) {
            return false;
        }
        return true;
    }

    @Override
    public void setBg(View preview, int position) {
        // A preview without this view is left untouched.
        View bg = preview.findViewById(R.id.reserve_time_bg);
        if(bg != null) {
            bg.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean needInflateBattery(Context context) {
        return true;
    }

    @Override
    public String getStyleSelectViewName() {
        return ClockStyleSelectView.class.getName();
    }

    @Override
    public Map<String, Object> getParameterForAnalytic() {
        Map<String, Object> map = new ArrayMap<>();
        // A missing or unmapped panel reports style_name "default" but style_event "clock_face1";
        // CLOCK_STYLE_STATIC_3 reports clock_face3 for both.
        map.put("style_name", sNameMap.getOrDefault(getPanel(), "default"));
        map.put("style_event", sNameMap.getOrDefault(getPanel(), "clock_face1"));
        return map;
    }

    @Override
    public void switchOnBatteryIcon(boolean switchOn) {
        // The superclass flag is always set. With a theme bean the value is also stored as 1 for
        // on or 0 for off, which is what isBatterySwitchOn reads.
        super.switchOnBatteryIcon(switchOn);
        if (mThemeStyleBean != null) {
            mThemeStyleBean.mBatteryEnable = switchOn ? 1 : 0;
        }
    }

    @Override
    public void switchOnNotificationIcon(boolean switchOn) {
        super.switchOnNotificationIcon(switchOn);
        if (mThemeStyleBean != null) {
            mThemeStyleBean.mNotificationEnable = switchOn ? 1 : 0;
        }
    }

    @Override
    public boolean isBatterySwitchOn() {
        // Once a theme bean is present it takes precedence, and only the value 1 counts as on.
        if (mThemeStyleBean == null) {
            return super.isBatterySwitchOn();
        }
        return mThemeStyleBean.mBatteryEnable == 1;
    }

    @Override
    public boolean isNotificationSwitchOn() {
        if (mThemeStyleBean == null) {
            return super.isNotificationSwitchOn();
        }
        return mThemeStyleBean.mNotificationEnable == 1;
    }

    @Override
    public boolean supportStepComponent() {
        return true;
    }

    @Override
    public int getBatteryMask() {
        // A null or unknown secondary color falls back to the first pure drawable, which requires
        // sPureDrawableList to be non-empty.
        DrawableData data = AodDrawables.getDrawableDataByName(getSecondaryColor());
        if (data == null) {
            data = (DrawableData) AodDrawables.sPureDrawableList.get(0);
        }
        return data.mResId;
    }

    @Override
    public boolean hasAnimation() {
        return true;
    }

    @Override
    public int getTitleResId() {
        return R.string.clock_panel_title;
    }

    /**
     * Fixed for this class: 300 here and 2000 for the notification animation, whatever the panel
     * or position.
     */
    @Override
    public long getStartDelay() {
        return 300;
    }

    @Override
    public int getNotificationAnimTime() {
        return 2000;
    }
}
