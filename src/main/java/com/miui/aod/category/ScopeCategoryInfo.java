/*
 * Describes the kaleidoscope style: a ScopeClock drawn with the current background name, no
 * background image, an animation with start delays, and a title that may carry a number. The
 * background name, "scope_a" by default, is passed to every ScopeClock and also selects the
 * analytics identifiers from sNameMap.
 */
package com.miui.aod.category;

import android.content.Context;
import android.view.View;

import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.DescriptionAndImageStyleSelectView;
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.ScopeClock;

import java.util.Map;

public class ScopeCategoryInfo extends CategoryInfo {
    /**
     * Serialized as "num" and 0 by default. Only getNum and getFullTitle read it.
     */
    @SerializedName("num")
    protected int num;

    private static final Map<String, String> sNameMap = new ArrayMap<>();

    static {
        sNameMap.put("scope_a", "kaleidoscope1");
        sNameMap.put("scope_b", "kaleidoscope2");
        sNameMap.put("scope_c", "kaleidoscope3");
        sNameMap.put("scope_d", "kaleidoscope4");
        sNameMap.put("scope_e", "kaleidoscope5");
        sNameMap.put("scope_f", "kaleidoscope6");
        sNameMap.put("scope_g", "kaleidoscope7");
        sNameMap.put("scope_h", "kaleidoscope8");
    }

    public ScopeCategoryInfo() {
        super("scope");

        int[] bgCluster = {0xFFFFFFFF};
        setBgCluster(bgCluster);
    }

    @Override
    public IAodClock createAodClock(boolean isPreview, int screenType) {
        // Modes SMALL and THUMBNAIL always build a non-preview clock. Every build passes the
        // current background name.
        switch (screenType) {
            case CategoryConstants.SMALL:
            case CategoryConstants.THUMBNAIL:
                return new ScopeClock(screenType, false, getClockBgName());
        }
        return new ScopeClock(screenType, isPreview, getClockBgName());
    }

    @Override
    public int getTopMargin(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.oneline_top_margin);
    }

    public int getNum() {
        return num;
    }

    @Override
    public String getFullTitle() {
        String title = AODApplication.sInstance.getResources().getString(getTitleResId());
        // A positive num is appended with no separator, so a title "Kaleidoscope" with num 3 gives
        // "Kaleidoscope3". A zero or negative num leaves the title unchanged.
        if (num > 0) {
            return title + num;
        } else {
            return title;
        }
    }

    @Override
    protected String getDefaultClockBgName() {
        return "scope_a";
    }

    @Override
    public int getTitleResId() {
        return R.string.category_kaleidoscope;
    }

    @Override
    public long getStartDelay() {
        // set a delay of 300ms
        return 300;
    }

    @Override
    public long getInnerStartDelay() {
        // Returns 100, shorter than the 300 from getStartDelay.
        return 100;
    }

    @Override
    public boolean hasAnimation() {
        return true;
    }

    @Override
    public int getPreviewTopPaddingResId() {
        return R.dimen.clock_preview_top_padding;
    }

    @Override
    public boolean supportHideClock() {
        return true;
    }

    @Override
    public String getStyleSelectViewName() {
        return DescriptionAndImageStyleSelectView.class.getName();
    }

    @Override
    public void setBg(View view, int mode) {
        // This does not call super.setBg. It only hides the image view, and a layout without
        // clock_image is left as it is.
        View imageView = view.findViewById(R.id.clock_image);
        if(imageView != null) imageView.setVisibility(View.GONE);
    }

    @Override
    public Map<String, Object> getParameterForAnalytic() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("style_name", sNameMap.getOrDefault(getClockBgName(), "default"));
        // "scope_h" gives "kaleidoscope8" for both keys. An unknown name gives "default" for
        // style_name and "kaleidoscope1" for style_event.
        params.put("style_event", sNameMap.getOrDefault(getClockBgName(), "kaleidoscope1"));
        return params;
    }

    @Override
    public boolean supportStepComponent() {
        return true;
    }

    @Override
    public boolean isSameHistoryRecord(StyleInfo info) {
        // This is true only for another ScopeCategoryInfo with an equal, non-null background name.
        // num is not compared, so two records that differ only in num count as the same record.
        return info instanceof ScopeCategoryInfo
                && getClockBgName() != null
                && getClockBgName().equals(info.getClockBgName());
    }
}
