/*
 * Describes the vertical painted clock style: it builds PaintVerticalClock instances, lays out the
 * clock_image view for each mode, and derives its title and analytics identifiers from the
 * background name, which defaults to "moonlight". Layout reuses the oneline dimension resources,
 * but every mode other than SMALL lifts the image with a 55 dp negative top margin.
 */
package com.miui.aod.category;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.PureColorAndImageStyleSelectView;
import com.miui.aod.resource.ImagePool;
import com.miui.aod.theme.beans.ImageStyleBean;
import com.miui.aod.theme.beans.ThemeBean;
import com.miui.aod.util.DeviceInfo;
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.PaintVerticalClock;

import java.util.Map;

public class PaintVerticalCategoryInfo extends CategoryInfo{
    /**
     * Gson key "theme_style_info". setThemeBean casts into this field, so it holds only an
     * ImageStyleBean or null.
     */
    @SerializedName("theme_style_info")
    private ImageStyleBean mThemeStyleBean;

    /**
     * Maps background names to analytics identifiers. It is read only by getParameterForAnalytic.
     */
    private static final Map<String, String> sNameMap = new ArrayMap<>();

    static {
        sNameMap.put("moonlight", "big_lock1");
        sNameMap.put("paint", "big_lock2");
        sNameMap.put("shadow", "big_lock3");
    }

    public PaintVerticalCategoryInfo() {
        super("paint_vertical");

        int[] bgCluster = {0xFFFFFFFF};
        setBgCluster(bgCluster);

    }
    @Override
    public IAodClock createAodClock(boolean isPreview, int screenType) {
        // Modes SMALL and THUMBNAIL always build a non-preview clock, whatever isPreview says.
        switch (screenType) {
            case CategoryConstants.SMALL:
            case CategoryConstants.THUMBNAIL:
                return new PaintVerticalClock(screenType, false);
        }
        return new PaintVerticalClock(screenType, isPreview);
    }

    @Override
    public int getTopMargin(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.paint_vertical_top_margin);
    }

    @Override
    public String getFullTitle() {
        // A non-empty name starts from the moonlight title rather than from getTitleResId, and
        // only "paint" and "shadow" replace it. So "moonlight", or any other unrecognised
        // non-empty name, yields the moonlight title, while null or "" yields the default.
        String title = TextUtils.isEmpty(mClockBg) ?
                AODApplication.sInstance.getResources().getString(R.string.paint_vertical_title_default) :
                AODApplication.sInstance.getResources().getString(R.string.paint_vertical_title_moonlight);
        // This guard is needed because switching on a null String throws NullPointerException.
        if (mClockBg != null) {
            switch (mClockBg) {
                case "paint":
                    title = AODApplication.sInstance.getResources().getString(R.string.paint_vertical_title_paint);
                    break;
                case "shadow":
                    title = AODApplication.sInstance.getResources().getString(R.string.paint_vertical_title_shadow);
                    break;
            }
        }
        return title;
    }

    @Override
    protected int getDefaultClockBg() {
        return ImagePool.getImageRes(getDefaultClockBgName());
    }

    @Override
    protected String getDefaultClockBgName() {
        return "moonlight";
    }

    @Override
    public int getTitleResId() {
        return R.string.paint_vertical_category_title;
    }

    @Override
    public int getPreviewTopPaddingResId() {
        return R.dimen.clock_preview_top_padding;
    }

    @Override
    public String getStyleSelectViewName() {
        return PureColorAndImageStyleSelectView.class.getName();
    }

    @Override
    public void setBg(View view, int mode) {
        super.setBg(view, mode);

        Context context = view.getContext();
        ImageView imageView = view.findViewById(R.id.clock_image);
        // This requires clock_image inside a FrameLayout, because the view is used without a null
        // check and its params are cast.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();

        // Mode SMALL makes a square scaled by SSMALL_RADIO and pins it to the bottom center. There is
        // no notification height override here.
        if (mode == CategoryConstants.SMALL) {
            // The square side is the oneline image size times SSMALL_RADIO, truncated. For
            // example, 200 px at a ratio of 0.5 gives 100 px.
            layoutParams.width = layoutParams.height = (int) (context.getResources()
                    .getDimensionPixelSize(R.dimen.oneline_clock_image_size)
                    * CategoryConstants.SSMALL_RADIO);
            layoutParams.bottomMargin = (int) (context.getResources()
                    .getDimensionPixelSize(R.dimen.oneline_clock_image_margin_bottom)
                    * CategoryConstants.SSMALL_RADIO);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else {
            // dp2Px converts 55 dp to pixels, and the minus sign moves the image upward. This also
            // applies to LARGE and THUMBNAIL, not only the REAL modes.
            layoutParams.topMargin = - DeviceInfo.dp2Px(55);
            // Modes REAL and THUMBNAIL_REAL also set a fixed height and fit the image inside it, on top of the
            // lifted margin.
            if (mode == CategoryConstants.REAL || mode == CategoryConstants.THUMBNAIL_REAL) {
                layoutParams.height = context.getResources()
                        .getDimensionPixelSize(R.dimen.oneline_clock_image_notification_height);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }

    @Override
    public boolean supportHideClock() {
        return true;
    }

    @Override
    public Map<String, Object> getParameterForAnalytic() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("style_name", sNameMap.getOrDefault(getClockBgName(), "default"));
        // "shadow" gives "big_lock3" for both keys. An unknown name gives "default" for style_name
        // and "big_lock1" for style_event.
        params.put("style_event", sNameMap.getOrDefault(getClockBgName(), "big_lock1"));
        return params;
    }

    @Override
    public void setThemeBean(ThemeBean themeBean) {
        // This throws ClassCastException for any ThemeBean that is not an ImageStyleBean.
        mThemeStyleBean = (ImageStyleBean) themeBean;
    }

    @Override
    public ImageStyleBean getThemeBean() {
        return mThemeStyleBean;
    }

    @Override
    public boolean supportStepComponent() {
        return true;
    }

    @Override
    public boolean isSameHistoryRecord(StyleInfo info) {
        // This is true only for another PaintVerticalCategoryInfo whose background name equals
        // this one's non-null name.
        return info instanceof PaintVerticalCategoryInfo
                && getClockBgName() != null
                && getClockBgName().equals(info.getClockBgName());
    }
}
