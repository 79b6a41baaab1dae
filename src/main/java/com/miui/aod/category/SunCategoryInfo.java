/*
 * Describes the sun clock style, whose background picture follows the time of day. setBg reads the
 * current hour and minute, refreshes sunrise data through SunSelector, picks a drawable index, and
 * loads that sun image with sizing that depends on the mode. The other methods supply the
 * SunClock, the margin and translation dimensions, and fixed analytics values.
 */
package com.miui.aod.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import com.miui.aod.R;
import com.miui.aod.components.view.DescriptionStyleSelectView;
import com.miui.aod.util.ImageUtils;
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.SunClock;
import com.miui.aod.widget.SunSelector;

import java.util.Calendar;
import java.util.Map;

public class SunCategoryInfo extends CategoryInfo {

    public SunCategoryInfo() {
        super("sun");
    }

    @Override
    public IAodClock createAodClock(boolean isPreview, int screenType) {
        // isPreview is passed through unchanged for every mode, including SMALL and THUMBNAIL.
        return new SunClock(screenType, isPreview);
    }

    @Override
    public int getTopMargin(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.sun_top_margin);
    }

    @Override
    public int getTopMarginPreview(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.sun_top_margin_preview);
    }

    @Override
    public int getTitleResId() {
        return R.string.category_sun;
    }

    @Override
    public int getPreviewTopPaddingResId() {
        return R.dimen.clock_preview_top_padding;
    }

    @Override
    public boolean supportStepComponent() {
        return true;
    }

    @Override
    public String getStyleSelectViewName() {
        return DescriptionStyleSelectView.class.getName();
    }

    @Override
    public int getTranslationY(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.sun_translation_y);
    }

    @Override
    public void setBg(View view, int mode) {
        super.setBg(view, mode);

        Context context = view.getContext();
        ImageView imageView = view.findViewById(R.id.clock_image);
        // A layout without clock_image returns here, after super.setBg has already run.
        if (imageView == null) return;

        // The cast to MarginLayoutParams means the image's layout params must support margins.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // Minutes since midnight: 18:30 gives 18 * 60 + 30 = 1110.
        int timeAsMinutes = hour * 60 + minute;
        // The sunrise refresh runs on every call, before the index is looked up from the minute
        // count.
        SunSelector.updateSunRiseTime(context);
        int drawableIndex = SunSelector.getDrawableIndex(timeAsMinutes);

        // Sizes depend on mode, and mode SMALL stretches to full width. Mode THUMBNAIL and any other mode keep
        // the sizes from super.setBg.
        if (mode == CategoryConstants.LARGE) {
            layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.sun_clock_image_width);
            layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.sun_clock_image_height);
            layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.sun_clock_image_margin_top);
        } else if (mode == CategoryConstants.SMALL) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.sun_clock_image_height_full);
        } else if (mode == CategoryConstants.REAL || mode == CategoryConstants.THUMBNAIL_REAL) {
            layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.sun_clock_image_width);
            layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.sun_clock_image_height);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The changed params are applied back to the image view here.
        imageView.setLayoutParams(layoutParams);

        if (mode == CategoryConstants.LARGE) {
            // Mode LARGE requires clock_image_container to exist, because it is used without a
            // null check. Only the top padding comes from the sun resource; left, right and bottom
            // are copied from the image view's padding, not from the container's own padding.
            FrameLayout frameLayout = view.findViewById(R.id.clock_image_container);
            int paddingTop = context.getResources().getDimensionPixelOffset(R.dimen.sun_clock_image_container_padding_top);
            frameLayout.setPadding(imageView.getPaddingLeft(), paddingTop,
                    imageView.getPaddingRight(), imageView.getPaddingBottom());
        }
        // Modes LARGE and REAL pass 0 and every other mode passes 1 as the third argument to
        // loadIntoImage.
        int showingCenter = mode == CategoryConstants.REAL || mode == CategoryConstants.LARGE ? 0 : 1;
        // THUMBNAIL_REAL shares REAL's sizing above, but unlike REAL it passes 1 here.
        ImageUtils.loadIntoImage(imageView, SunSelector.getSunImage(drawableIndex), showingCenter);
    }

    @Override
    public Map<String, Object> getParameterForAnalytic() {
        Map<String, Object> params = new ArrayMap<>();
        // Both keys report the fixed "outer_space" value, whatever the background.
        params.put("style_name", "outer_space");
        params.put("style_event", "outer_space");
        return params;
    }

    @Override
    public boolean supportLunarTime(Context context) {
        return false;
    }
}
