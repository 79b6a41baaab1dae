/*
 * Binds a single-line horizontal clock. It picks one of three layouts from the size and the dual
 * flag, and looks up the time, date, lunar date, city and gradient views into inherited fields.
 * For dual clocks it also finds a second date and city and formats the second date on each time
 * update. update forwards the style info and panel id to the OnelineClockView, but only for
 * notification styles.
 */
package com.miui.aod.widget;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.resource.AodDrawables;

public class OneLineClock extends HorizontalClock {

    private final int mSize;
    private final boolean mIsDual;

    OnelineClockView mClockView;

    public OneLineClock(int size, boolean isDual) {
        super(size, isDual, Gravity.CENTER);
        mSize = size;
        mIsDual = isDual;
    }

    @Override
    public int getLayoutResource(StyleInfo styleInfo) {
        // Size SMALL takes priority over dual, so a dual clock of size SMALL gets the same layout as a
        // single one.
        if (mSize == CategoryConstants.SMALL) {
            mLayoutId = 2131623995;
        } else if (mIsDual) {
            mLayoutId = 2131623994;
        } else {
            mLayoutId = 2131623993;
        }
        return mLayoutId;
    }

    @Override
    public void bindView(View clockView) {
        mContext = clockView.getContext();
        mClockView = clockView.findViewById(R.id.one_line_clock_view);
        mClockView.setSize(mSize);
        mDateView = clockView.findViewById(R.id.aodClockDate);
        mDateLunar = clockView.findViewById(R.id.aodClockDateLunar);
        mClockHorizontal = clockView.findViewById(R.id.aodClockTime);
        mCity = clockView.findViewById(R.id.aodClockLocation);
        mGradientLayout = clockView.findViewById(R.id.gradient_linear_layout);
        // Sizes REAL and THUMBNAIL_REAL keep the gradient layout's padding. Every other size clears it.
        if (mSize != CategoryConstants.REAL && mSize != CategoryConstants.THUMBNAIL_REAL &&
                mGradientLayout != null) {
            mGradientLayout.setPadding(0, 0, 0, 0);
        }
        if (mIsDual) {
            mDateViewDual = clockView.findViewById(R.id.aodClockDateDual);
            mCity2 = clockView.findViewById(R.id.aodClockLocationDual);
        }
    }

    @Override
    public void setClockMask(int style, int id) {
        // A mask id of zero or less, or a layout that is not a GradientLinearLayout, leaves the
        // current overlay unchanged.
        if (id > 0 && mGradientLayout instanceof GradientLinearLayout) {
            ((GradientLinearLayout) mGradientLayout).setGradientOverlayDrawable(
                    AodDrawables.getDrawableForMask(mContext, id));
        }
    }

    @Override
    public void updateTime(boolean refresh) {
        super.updateTime(refresh);
        // update cal dual
        if (mIsDual && mDateViewDual != null) {
            // The refresh flag picks a pattern, and a second pair replaces it when both calendars
            // show the same date, e.g. refresh true on the same date uses 2131886150.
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
    public void update(StyleInfo styleInfo, int panelId){
        super.update(styleInfo, panelId);
        if (mClockView != null){
            if (styleInfo != null && styleInfo.isForAodNotification()){
                // The style info is set before setSize because setSize reads it to choose the
                // notification top padding, and panelId is passed in as the size value.
                mClockView.setStyleInfo(styleInfo);
                mClockView.setSize(panelId);
            }
        }
    }
}
