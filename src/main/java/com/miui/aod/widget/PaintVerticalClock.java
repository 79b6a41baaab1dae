/*
 * Sets the top margin of a vertical clock's view. bindView picks one dimension for size SMALL and
 * another otherwise, and update switches to a third one for notification styles.
 */
package com.miui.aod.widget;

import android.view.View;
import android.widget.LinearLayout;

import com.miui.aod.category.CategoryConstants;
import com.miui.aod.common.StyleInfo;

public class PaintVerticalClock extends VerticalClock {

    public PaintVerticalClock(int size, boolean isCacheView) {
        super(size, isCacheView);
    }

    @Override
    public void bindView(View clockView) {
        super.bindView(clockView);
        // The cast requires the clock view to sit in a LinearLayout.
        LinearLayout.LayoutParams lp =
                (LinearLayout.LayoutParams) mClockView.getLayoutParams();
        if (mSize == CategoryConstants.SMALL) {
            lp.topMargin = mContext.getResources()
                    .getDimensionPixelOffset(2131169073);
        } else {
            lp.topMargin = mContext.getResources()
                    .getDimensionPixelOffset(2131169070);
        }
        mClockView.setLayoutParams(lp);
    }

    @Override
    public void update(StyleInfo styleInfo, int panelId) {
        // Unlike the bindView override, this does not call super. It only records the style info
        // and, for notification styles, resets the margin.
        mStyleInfo = styleInfo;
        if (styleInfo != null){
            if (styleInfo.isForAodNotification()){
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) mClockView.getLayoutParams();
                lp.topMargin = mContext.getResources()
                        .getDimensionPixelOffset(2131169071);
                mClockView.setLayoutParams(lp);
            }
        }
    }
}
