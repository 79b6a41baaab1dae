/*
 * Binds a horizontal clock backed by a ScopeClockView. It chooses one of three layouts from the
 * size and the dual flag, looks up the time, date, lunar, city and gradient views, and passes the
 * size and panel name to the clock view. update forwards the style's inner start delay to the
 * clock view, and onInflateComplete starts its animation. For dual clocks updateTime also fills
 * the second date line.
 */
package com.miui.aod.widget;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.common.StyleInfo;

public class ScopeClock extends HorizontalClock {

    private final int mSize;
    private final String mPanel;

    private ScopeClockView mClockView;

    public ScopeClock(int size, boolean isCacheView,
                      String panel) {
        super(size, isCacheView, Gravity.CENTER);
        mSize = size;
        mPanel = panel;
    }

    @Override
    public int getLayoutResource(StyleInfo styleInfo) {
        // Size SMALL takes priority over dual.
        if (mSize == CategoryConstants.SMALL) {
            mLayoutId = 2131623998;
        } else if (mIsDual) {
            mLayoutId = 2131623997;
        } else {
            mLayoutId = 2131623996;
        }
        return mLayoutId;
    }

    @Override
    public void bindView(View clockView) {
        mContext = clockView.getContext();
        mClockView = clockView.findViewById(R.id.scope_clock_view);
        mClockView.setSize(mSize, mPanel);
        mDateView = clockView.findViewById(R.id.aodClockDate);
        mDateLunar = clockView.findViewById(R.id.aodClockDateLunar);
        mClockHorizontal = clockView.findViewById(R.id.aodClockTime);
        mCity = clockView.findViewById(R.id.aodClockLocation);
        mGradientLayout = clockView.findViewById(R.id.gradient_linear_layout);
        mClockHorizontal = clockView.findViewById(R.id.aodClockTime);
        // Sizes REAL and THUMBNAIL_REAL keep the gradient layout's padding. Every other size clears it.
        if (mSize == CategoryConstants.REAL || mSize == CategoryConstants.THUMBNAIL_REAL) {
            mClockHorizontal = clockView.findViewById(R.id.aodClockTime);
        } else if (mGradientLayout != null) {
            mGradientLayout.setPadding(0, 0, 0, 0);
        }
        if (mIsDual) {
            mCity2 = clockView.findViewById(R.id.aodClockLocationDual);
            mDateViewDual = clockView.findViewById(R.id.aodClockDateDual);
        }
    }

    @Override
    public void update(StyleInfo styleInfo, int panelId) {
        super.update(styleInfo, panelId);
        if (mClockView != null) {
            // styleInfo must be non-null here, since its inner start delay is read directly.
            mClockView.setInnerDelay(styleInfo.getInnerStartDelay());
        }
    }

    @Override
    public void updateTime(boolean refresh) {
        super.updateTime(refresh);
        if (mIsDual && mDateViewDual != null) {
            // When both calendars show the same date, the second pattern pair is used, and the
            // refresh flag picks within the pair, e.g. refresh false on different dates uses
            // 2131886149.
            String pattern = mContext.getResources().getString(refresh ?
                    2131886148 : 2131886149);
            if (AODSettings.isSameDate(mCal, mCalDual)) {
                pattern = mContext.getResources().getString(refresh ?
                        2131886150 : 2131886151);
            }
            mDateViewDual.setText(mCalDual.format(mContext, pattern));
        }
    }

    @Override
    public void onInflateComplete() {
        if (mClockView != null){
            // Starts the clock view's animation only if bindView has already found it. Before that
            // the call does nothing.
            mClockView.startAnimation();
        }
    }
}
