/*
 * Smart-cover clock proxy that picks one of four layouts from the style number and size, then
 * binds the proxy to the digit clock view inside the inflated layout.
 */
package com.miui.aod.widget;

import android.view.View;

import com.miui.aod.R;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.category.SmartCoverStyleInfo;
import com.miui.aod.common.StyleInfo;

public class SmartCoverClock extends ClockViewProxy {
    private final int mSize;

    public SmartCoverClock(int size) {
        mSize = size;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view.findViewById(R.id.smart_cover_digit_clock));
    }

    @Override
    public int getLayoutResource(StyleInfo styleInfo) {
        // The cast assumes a SmartCoverStyleInfo. Style 0 at SMALL size, for example, gives the
        // normal image layout.
        boolean isDefaultStyle = ((SmartCoverStyleInfo) styleInfo).getStyle() == 0;
        // Sizes SMALL and THUMBNAIL use the image layout variants.
        boolean useImageLayout = mSize == CategoryConstants.SMALL || mSize == CategoryConstants.THUMBNAIL;
        if (isDefaultStyle) {
            return useImageLayout ? R.layout.aod_smartcover_clockb_normal_img : R.layout.aod_smartcover_clockb_normal;
        } else {
            return useImageLayout ? R.layout.aod_smartcover_clockb_img : R.layout.aod_smartcover_clockb;
        }
    }
}
