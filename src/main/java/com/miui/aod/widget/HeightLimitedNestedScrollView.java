/*
 * Caps the height a NestedScrollView measures to by rewriting the height spec before the parent
 * measures.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * Scroll view that measures no taller than its maximum height (0 = no limit); content beyond it scrolls.
 */
public class HeightLimitedNestedScrollView extends NestedScrollView {
    private int mMaxHeight;

    public HeightLimitedNestedScrollView(Context context) {
        super(context);
    }

    public HeightLimitedNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeightLimitedNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            // The height becomes an AT_MOST spec with the smaller bound. With a max of 400:
            // EXACTLY 1000 becomes AT_MOST 400, UNSPECIFIED becomes AT_MOST 400, and AT_MOST 300
            // stays 300. An exact spec is therefore loosened, and shorter content can measure
            // smaller.
            int limited = mode == View.MeasureSpec.UNSPECIFIED ? mMaxHeight : Math.min(size, mMaxHeight);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(limited, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
