/*
 * Describes the animated clock panel style: which panel and color it shows and how it is titled,
 * compared, previewed and reported to analytics. Panels are keyed by names such as
 * clock_panel_first; several getters treat an empty panel as clock_panel_first and an empty color
 * as light_purple. mPanel and mThemeStyleBean are serialized under "panel" and "theme_style_info",
 * and createAodClock builds a ClockPanel for the requested display type.
 */
package com.miui.aod.category;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.ClockStyleSelectView;
import com.miui.aod.resource.ColorPool;
import com.miui.aod.theme.beans.ThemeBean;
import com.miui.aod.theme.beans.WaveClockStyleBean;
import com.miui.aod.widget.ClockPanel;
import com.miui.aod.widget.IAodClock;

import java.util.Map;

public class AnimateClockPanelCategoryInfo extends CategoryInfo {

    /**
     * Panel names to analytics labels; clock_panel_forth has no entry, so getParameterForAnalytic
     * reports it with the fallback labels.
     */
    private static final Map<String, String> sNameMap = new ArrayMap<>();

    static {
        sNameMap.put("clock_panel_first", "wave_dial1");
        sNameMap.put("clock_panel_second", "wave_dial2");
        sNameMap.put("clock_panel_third", "wave_dial3");
    }

    /**
     * Panel names to title string resources for getFullTitle; unlike sNameMap it also covers
     * clock_panel_forth.
     */
    private static final Map<String, Integer> mNameMap = new ArrayMap<>();
    static {
        mNameMap.put("clock_panel_first", R.string.wave_panel_first);
        mNameMap.put("clock_panel_second", R.string.wave_panel_second);
        mNameMap.put("clock_panel_third", R.string.wave_panel_third);
        mNameMap.put("clock_panel_forth", R.string.wave_panel_forth);
    }

    public String getPanel() {
        return mPanel;
    }

    public String getPanelORDefault() {
        return TextUtils.isEmpty(mPanel) ? "clock_panel_first" : mPanel;
    }

    @SerializedName("panel")
    protected String mPanel;

    public AnimateClockPanelCategoryInfo() {
        super(CategoryConstants.CATEGORY_ANIMATE_CLOCK_PANEL);
        setBgCluster(new int[]{-1});
    }

    @SerializedName("theme_style_info")
    private WaveClockStyleBean mThemeStyleBean;

    @Override
    public void setThemeBean(ThemeBean themeBean) {
        // Any ThemeBean that is not a WaveClockStyleBean makes this cast throw ClassCastException.
        mThemeStyleBean = (WaveClockStyleBean) themeBean;
    }

    @Override
    public WaveClockStyleBean getThemeBean() {
        return mThemeStyleBean;
    }

    /**
     * Compares panels after the clock_panel_first default is applied, so a record with no panel
     * matches one with clock_panel_first; color plays no part here.
     */
    @Override
    public boolean isSameHistoryRecord(StyleInfo another) {
        boolean isSame = false;
        if (another instanceof AnimateClockPanelCategoryInfo) {
            String myPanel = getPanelORDefault();
            String othersPanel = ((AnimateClockPanelCategoryInfo) another).getPanelORDefault();
            if (myPanel != null && myPanel.equals(othersPanel)) {
                isSame = true;
            }
        }
        return isSame;
    }

    public String getColorName() {
        String colorName = super.getColorName();
        return TextUtils.isEmpty(colorName) ? "light_purple" : colorName;
    }

    @Override
    public int getIconMask() {
        return ColorPool.getClockColor(getColorName());
    }

    @Override
    public int getTitleResId() {
        return R.string.animate_clock_panel_text;
    }

    @Override
    public boolean supportStepComponent() {
        return true;
    }

    @Override
    public boolean hasAnimation() {
        return true;
    }

    @Override
    public IAodClock createAodClock(boolean stepBar, int type) {
        IAodClock clock;

        // Thumbnail and small previews never get the step bar, whatever stepBar says; every other
        // type passes it through.
        if (type == CategoryConstants.THUMBNAIL || type == CategoryConstants.SMALL) {
            clock = new ClockPanel(type, false);
        } else {
            clock = new ClockPanel(type, stepBar);
        }
        return clock;
    }

    @Override
    public StyleInfo.PresetStyle getPresetStyle() {
        // The first preset is DEFAULT_PARAM with no panel or color, which the getters read as
        // clock_panel_first and light_purple.
        return new StyleInfo.PresetStyle(R.string.category_clock_panel,
                new String[]{
                        CategoryConstants.DEFAULT_PARAM,
                        "{\"panel\":\"clock_panel_second\",\"color\":\"light_blue\"}",
                        "{\"panel\":\"clock_panel_third\",\"color\":\"light_orange\"}",
                        "{\"panel\":\"clock_panel_forth\",\"color\":\"light_orange\"}"});
    }

    @Override
    public int getTranslationY(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.style_item_wave_clock_container_translationy);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AnimateClockPanelCategoryInfo)) {
            return false;
        }
        AnimateClockPanelCategoryInfo otherInfo = (AnimateClockPanelCategoryInfo)o;

        // getColorName never returns an empty string because of its light_purple default, so these
        // two checks come down to plain equality of the effective colors.
        if (!TextUtils.isEmpty(otherInfo.getColorName()) &&
                !otherInfo.getColorName().equals(this.getColorName())) {
            return false;
        }

        if (!TextUtils.isEmpty(this.getColorName()) &&
                !this.getColorName().equals(otherInfo.getColorName())) {
            return false;
        }

        if (otherInfo.getClockBgResID() != this.getClockBgResID()) {
            return false;
        }

        // Panels are compared without the default, so an empty panel equals only another empty
        // one, unlike isSameHistoryRecord where it matches clock_panel_first.
        if (!TextUtils.isEmpty(this.getPanel()) &&
                !this.getPanel().equals(otherInfo.getPanel())) {
            return false;
        }

        if (!TextUtils.isEmpty(otherInfo.getPanel()) &&
                !otherInfo.getPanel().equals(this.getPanel())) {
            return false;
        }
        return true;
    }

    @Override
    public void setBg(View rootView, int pos) {
        // Hides the panel background view whenever the root contains one.
        View bg = rootView.findViewById(R.id.clock_panel_bg);
        if (bg != null) {
            bg.setVisibility(View.GONE);
        }
    }

    @Override
    public String getFullTitle() {
        int titleResId;
        // Writes the default back into mPanel, so after the first call getPanel returns
        // clock_panel_first instead of an empty value.
        if (TextUtils.isEmpty(mPanel)) {
            mPanel = "clock_panel_first";
        }
        // A panel name with no entry falls back to the generic animated clock panel title.
        if (mNameMap.get(mPanel) != null) {
            titleResId = mNameMap.get(mPanel);
        } else {
            titleResId = R.string.animate_clock_panel_text;
        }

        return AODApplication.sInstance.getResources().getString(titleResId);
    }

    @Override
    public String getStyleSelectViewName() {
        return ClockStyleSelectView.class.getName();
    }

    @Override
    public long getStartDelay() {
        return 300;
    }

    @Override
    public Map<String, Object> getParameterForAnalytic() {
        Map<String, Object> parameters = new ArrayMap<>();
        // e.g. clock_panel_second gives wave_dial2 for both keys, while a panel with no entry
        // gives style_name "default" and style_event "wave_dial1".
        parameters.put("style_name", sNameMap.getOrDefault(getPanel(), "default"));
        parameters.put("style_event", sNameMap.getOrDefault(getPanel(), "wave_dial1"));
        return parameters;
    }

}
