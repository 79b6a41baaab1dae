/*
 * Drives a sun-style clock whose layout and font depend on a fixed size and a dual flag.
 * getLayoutResource stores the style info, and bindView caches views from the inflated layout.
 * onInflateComplete reads mClockView without a null check, so bindView must run first.
 * updateTime() writes the main time in the zone from setTimeZone and, for dual clocks, the second
 * city and time in the zone from setTimeZone2.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.icu.ICUManager;
import com.miui.aod.util.DeviceInfo;
import com.miui.keyguard.editor.utils.ViewUtil;

import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

/**
 * Clock whose layout depends on size and dual. Size SMALL is the mono variant, and dual adds a second
 * time zone readout.
 */
public class SunClock implements IAodClock {
    private final int mSize;
    private final boolean mDual;

    protected Context mContext;

    private Calendar mCal;
    private Calendar mCalDual;
    private TimeZone mTimeZone;
    private TimeZone mTimeZoneDual;

    private SunClockView mClockView;
    private TextView mClockHorizontal;
    private TextView mCity2;
    private TextView mDateViewDual;
    private View mDateViewDualContainer;
    private StyleInfo mStyleInfo;

    public SunClock(int size, boolean dual) {
        mSize = size;
        mDual = dual;
    }

    @Override
    public int getLayoutResource(StyleInfo styleInfo) {
        // Stored for onInflateComplete, which checks it for the notification variant.
        mStyleInfo = styleInfo;
        // Size SMALL always uses the mono layout, and size THUMBNAIL never uses the dual layout, even when
        // dual is set.
        if (mSize == CategoryConstants.SMALL) {
            return R.layout.sun_clock_mono_v2;
        }
        if (mDual && mSize != CategoryConstants.THUMBNAIL) {
            return R.layout.sun_clock2;
        } else {
            return R.layout.sun_clock;
        }
    }

    @Override
    public void bindView(View clockView) {
        mContext = clockView.getContext();
        mClockView = clockView.findViewById(R.id.sun_clock_view);
        // setSize looks up the text view with id time inside this view, so the layout must contain
        // both ids.
        mClockView.setSize(mSize);

        mClockHorizontal = clockView.findViewById(R.id.time);
        if (mClockHorizontal != null) {
            // SMALL gets the Regular mono font with 0.8em letter spacing, and other sizes get the
            // Normal mono font with default spacing.
            if (mSize == CategoryConstants.SMALL) {
                Typeface tfMiClockMono = Typeface.createFromAsset(clockView.getContext().getAssets(), "fonts/MiClockMono-Regular.otf");
                mClockHorizontal.setTypeface(tfMiClockMono);
                mClockHorizontal.setLetterSpacing(0.8f);
            } else {
                Typeface tfMiClockMono = Typeface.createFromAsset(clockView.getContext().getAssets(), "fonts/MiClockMono-Normal.otf");
                mClockHorizontal.setTypeface(tfMiClockMono);
            }
        }

        if (mDual) {
            // Looked up inside the sun clock view. When it is missing, the city and date views
            // stay null and updateTime() skips the dual readout.
            mDateViewDualContainer = mClockView.findViewById(R.id.date2_container);
            if (mDateViewDualContainer != null) {
                mCity2 = mDateViewDualContainer.findViewById(R.id.city2);
                mDateViewDual = mDateViewDualContainer.findViewById(R.id.date2);
            }
        }
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        mTimeZone = timeZone;
    }

    @Override
    public void setTimeZone2(TimeZone timeZone) {
        mTimeZoneDual = timeZone;
    }

    @Override
    public void updateTime(boolean force) {
        // A null zone falls back to the device default, which is read again on every call.
        TimeZone timeZone = mTimeZone == null ? TimeZone.getDefault() : mTimeZone;
        // One timestamp feeds both calendars, so both readouts show the same instant.
        long now = System.currentTimeMillis();
        mCal = Utils.refreshCalendar(mCal, timeZone, now);
        // miuix Calendar.HOUR is the hour of day.
        int hourOfDay = mCal.get(Calendar.HOUR);

        if (mClockHorizontal != null) {
            // Zero-padded 24-hour time: 9:05 pm gives 21:05.
            String time = String.format("%02d:%02d", hourOfDay, mCal.get(Calendar.MINUTE));
            mClockHorizontal.setText(time);
        }
        if (mDual && mDateViewDualContainer != null) {
            ViewUtil.doIfNotNull(mCity2, (v) -> ICUManager.INSTANCE.loadCity(v, mContext, mTimeZoneDual));
            ViewUtil.doIfNotNull(mDateViewDual, (v) -> {
                mCalDual = Utils.refreshCalendar(mCalDual, mTimeZoneDual, now);
                // The second readout uses the fixed pattern HH:mm and shows no date.
                String date = mCalDual.format(mContext, "HH:mm");
                v.setText(date);
            });
        }
    }

    @Override
    public void onInflateComplete() {
        View clockHorizontal = mClockView.findViewById(R.id.time_horizontal);
        // Sizes THUMBNAIL and SMALL hide the horizontal time and skip all margin adjustments below.
        if (mSize == CategoryConstants.THUMBNAIL || mSize == CategoryConstants.SMALL) {
            ViewUtil.setVisibility(clockHorizontal, View.GONE);
            // In the notification style the main time gets a 115dp top margin, which needs margin
            // layout params on that view.
            if(mStyleInfo != null && mStyleInfo.isForAodNotification() && mClockHorizontal != null)
                ((ViewGroup.MarginLayoutParams)mClockHorizontal.getLayoutParams()).topMargin = DeviceInfo.dp2Px(115);
            return;
        }
        // The single clock sets only the horizontal time margin. The dual clock also sets the
        // second date container margin and the notification margin.
        if (!mDual) {
            ViewUtil.doIfNotNull(clockHorizontal, (v) -> ViewUtil.setMarginTop(v, mContext.getResources().getDimensionPixelSize(R.dimen.aod_single_clock_margin_top)));
        } else {
            ViewUtil.doIfNotNull(mDateViewDualContainer, (v) -> ViewUtil.setMarginTop(v, mContext.getResources().getDimensionPixelSize(R.dimen.aod_dual_date_margin_top)));
            ViewUtil.doIfNotNull(clockHorizontal, (v) -> ViewUtil.setMarginTop(v, mContext.getResources().getDimensionPixelSize(R.dimen.aod_single_clock_margin_top)));
            ViewUtil.doIfNotNull(getContainerView(mClockView).findViewById(R.id.notification), (v) -> ViewUtil.setMarginTop(v, mContext.getResources().getDimensionPixelSize(R.dimen.aod_notification_margin_top)));
        }
    }

    /**
     * Walks up the parents, starting with the given view, and stops at the first view whose id is
     * stub_complication_rest. When none matches, it returns the topmost ancestor that is still a
     * View.
     */
    private View getContainerView(View view) {
        while (view.getParent() != null && view.getParent() instanceof View && view.getId() != R.id.stub_complication_rest) {
            view = (View) view.getParent();
        }
        return view;
    }
}
