/*
 * Describes the one-line clock style, whose background is a picture chosen by name. It builds
 * OneLineClock instances, sizes and places the clock_image view for each display mode, picks a
 * title from the background name, and reports that name to analytics through sNameMap. The
 * background name, "tree" by default, is the state that getFullTitle, getParameterForAnalytic and
 * isSameHistoryRecord all read. newPlusCategoryInfo gives a variant named "imageselector" that
 * carries a separate ImageSelectorCategoryInfo as its real style info.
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
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.OneLineClock;

import java.util.Map;

public class OnelineCategoryInfo extends CategoryInfo {
    /**
     * Gson reads and writes this under the key "theme_style_info". setThemeBean fills it by
     * casting, so it holds an ImageStyleBean or null.
     */
    @SerializedName("theme_style_info")
    private ImageStyleBean mThemeStyleBean;

    /**
     * Maps each background name to its analytics identifier. It is filled once in the static block
     * and read only by getParameterForAnalytic. A name with no entry here, such as
     * "imageselector", takes the fallback values there.
     */
    private static final Map<String, String> sNameMap = new ArrayMap<>();

    static {
        sNameMap.put("tree", "select_background1");
        sNameMap.put("spaceman", "select_background2");
        sNameMap.put("spirit", "select_background3");
        sNameMap.put("succulent", "select_background4");
        sNameMap.put("cactus", "select_background5");
        sNameMap.put("ghost", "select_background6");
    }

    public OnelineCategoryInfo() {
        super("oneline");

        int[] bgCluster = {0xFFFFFFFF};
        setBgCluster(bgCluster);
    }

    /**
     * The constructor already sets the same white cluster, and it is set again here. Both the
     * outer info and the nested ImageSelectorCategoryInfo get color-along-time turned off, but
     * only the nested one gets extra info show style 1.
     */
    public static OnelineCategoryInfo newPlusCategoryInfo() {
        OnelineCategoryInfo info = new OnelineCategoryInfo();
        info.setChangeColorAlongTime(false);
        info.setClockBgName("imageselector");

        int[] bgCluster = {0xFFFFFFFF};
        info.setBgCluster(bgCluster);

        ImageSelectorCategoryInfo imageSelectorCategoryInfo = new ImageSelectorCategoryInfo();
        imageSelectorCategoryInfo.setChangeColorAlongTime(false);
        imageSelectorCategoryInfo.setBgCluster(new int[]{0xFFFFFFFF});
        imageSelectorCategoryInfo.setExtraInfoShowStyle(1);
        info.setRealStyleInfo(imageSelectorCategoryInfo);

        return info;
    }

    @Override
    public IAodClock createAodClock(boolean isPreview, int screenType) {
        // Modes SMALL and THUMBNAIL always build a non-preview clock, whatever isPreview says.
        switch (screenType) {
            case CategoryConstants.SMALL:
            case CategoryConstants.THUMBNAIL:
                return new OneLineClock(screenType, false);
        }
        return new OneLineClock(screenType, isPreview);
    }

    @Override
    public int getTopMargin(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.oneline_top_margin);
    }

    @Override
    public String getFullTitle() {
        // A null or empty background name gives the default title. Any other name starts from the
        // getTitleResId string and may be replaced below. For example, "ghost" ends as
        // oneline_title_ghost, while "tree" keeps the category_chosen_picture string because no
        // case matches it.
        String title = TextUtils.isEmpty(mClockBg) ?
            AODApplication.sInstance.getResources().getString(R.string.oneline_title_default) :
            AODApplication.sInstance.getResources().getString(getTitleResId());
        // This guard is needed because a Java switch on a null String throws NullPointerException.
        if (mClockBg != null) {
            switch (mClockBg) {
                case "spaceman":
                    title = AODApplication.sInstance.getResources().getString(R.string.oneline_title_spaceman);
                    break;
                case "spirit":
                    title = AODApplication.sInstance.getResources().getString(R.string.oneline_title_spirit);
                    break;
                case "succulent":
                    title = AODApplication.sInstance.getResources().getString(R.string.oneline_title_succulent);
                    break;
                case "cactus":
                    title = AODApplication.sInstance.getResources().getString(R.string.oneline_title_cactus);
                    break;
                case "ghost":
                    title = AODApplication.sInstance.getResources().getString(R.string.oneline_title_ghost);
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
        return "tree";
    }

    @Override
    public int getTitleResId() {
        return R.string.category_chosen_picture;
    }

    @Override
    public int getPreviewTopPaddingResId() {
        return R.dimen.oneline_preview_top_padding;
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
        // The view must contain R.id.clock_image inside a FrameLayout, because it is used without
        // a null check and its params are cast. The params are changed in place, and modes other
        // than SMALL, REAL and THUMBNAIL_REAL keep what super.setBg left.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();

        // Mode SMALL shrinks the image to a square scaled by SSMALL_RADIO and pins it to the bottom
        // center.
        if (mode == CategoryConstants.SMALL) {
            // Width and height share one truncated value. With an image size of 200 px and a ratio
            // of 0.5, both become 100 px.
            layoutParams.width = layoutParams.height = (int) (context.getResources()
                    .getDimensionPixelSize(R.dimen.oneline_clock_image_size)
                    * CategoryConstants.SSMALL_RADIO);
            // For an AOD notification the height is replaced afterwards, so the image is no longer
            // square in that case.
            if (isForAodNotification()) {
                layoutParams.height = context.getResources()
                        .getDimensionPixelSize(R.dimen.oneline_clock_image_notification_height);
            }
            layoutParams.bottomMargin = (int) (context.getResources()
                    .getDimensionPixelSize(R.dimen.oneline_clock_image_margin_bottom)
                    * CategoryConstants.SSMALL_RADIO);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (mode == CategoryConstants.REAL || mode == CategoryConstants.THUMBNAIL_REAL) {
            layoutParams.height = context.getResources()
                    .getDimensionPixelSize(R.dimen.oneline_clock_image_notification_height);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public boolean supportHideClock() {
        return true;
    }

    @Override
    public Map<String, Object> getParameterForAnalytic() {
        Map<String, Object> params = new ArrayMap<>();
        // Both keys look up the same name but fall back differently. "ghost" gives
        // "select_background6" for both keys. An unknown name gives "default" for style_name and
        // "select_background1" for style_event.
        params.put("style_name", sNameMap.getOrDefault(getClockBgName(), "default"));
        params.put("style_event", sNameMap.getOrDefault(getClockBgName(), "select_background1"));
        return params;
    }

    @Override
    public void setThemeBean(ThemeBean themeBean) {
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
        // This matches only another OnelineCategoryInfo with an equal background name. A null name
        // on this side returns false before equals is reached. For example, "cactus" against
        // "cactus" is true and "cactus" against "tree" is false.
        return info instanceof OnelineCategoryInfo
                && getClockBgName() != null
                && getClockBgName().equals(info.getClockBgName());
    }
}
