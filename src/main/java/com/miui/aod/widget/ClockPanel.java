/*
 * Chooses one of four clock-panel layouts from the size, the dual flag and the style type, then
 * binds the inflated container views and keeps them updated. getLayoutResource must run before
 * bindView, because bindView and updateTime both branch on the stored mLayoutId. Time zones should
 * be set before bindView, which hands them to the containers; only the animated dual layout
 * re-reads them on every updateTime. update, setClockMask and onInflateBatteryComplete pass their
 * work to whichever container fields the current layout filled. updateTime reads the clock once
 * and writes hands and date text.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.category.ClockPanelCategoryInfo;
import com.miui.aod.common.StyleInfo;

import java.util.List;
import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

public class ClockPanel implements IAodClock {
    private final int mSize;
    private final boolean mIsDual;
    /**
     * Stays 0 until getLayoutResource runs. While it is 0, bindView matches no branch and binds
     * nothing, and updateTime only refreshes mCal.
     */
    private int mLayoutId;
    private Context mContext;
    private ClockPanelContainerView mClockPanelContainerView;
    /**
     * Each layout fills only some of these: single and packaged fill mClockPanelContainerView;
     * static dual fills it and mClockPanelContainerViewDual; animated dual fills only this field.
     */
    private DualClockPanelContainerView mAnimClockPanelContainerViewDual;
    private ClockPanelContainerView mClockPanelContainerViewDual;
    /**
     * Passed back into Utils.refreshCalendar on every tick, so the same instances can be reused.
     */
    private Calendar mCal;
    private Calendar mCalDual;
    private StyleInfo mStyleInfo;
    private TimeZone mTimeZone;
    private TimeZone mTimeZoneDual;

    public ClockPanel(int size, boolean isDual) {
        this.mSize = size;
        this.mIsDual = isDual;
    }

    @Override
    public int getLayoutResource(StyleInfo styleInfo) {
        // Size SMALL wins over the dual flag: it always gets the packaged layout, even when isDual is
        // true.
        if (mSize == CategoryConstants.SMALL) {
            this.mLayoutId = R.layout.waze_packaged_clock_panel;
        } else if (!mIsDual) {
            this.mLayoutId = R.layout.widget_aod_clockpanel_single;
        } else if (styleInfo instanceof ClockPanelCategoryInfo){
            this.mLayoutId = R.layout.widget_aod_clockpanel_dual;
        } else{
            this.mLayoutId = R.layout.miui14_widget_aod_clockpanel_dual_anim;
        }
        return mLayoutId;
    }

    @Override
    public void bindView(View view) {
        // Kept so that updateTime can format date strings with this view's context.
        mContext = view.getContext();
        if (mLayoutId == R.layout.widget_aod_clockpanel_single || mLayoutId == R.layout.waze_packaged_clock_panel) {
            mClockPanelContainerView = view.findViewById(R.id.clock_panel_container_view);
            mClockPanelContainerView.setIsDual(false);
            mClockPanelContainerView.setTimeZone(mTimeZone);
        } else if (mLayoutId == R.layout.widget_aod_clockpanel_dual) {
            // Both stubs must be inflated before their containers exist for findViewById. The two
            // panels are then found under different ids.
            ViewStub clockViewStub = view.findViewById(R.id.layout_clockview);
            clockViewStub.inflate();
            mClockPanelContainerView = view.findViewById(R.id.clock_panel_container_view);
            // mIsDual is always true here, because this layout is only chosen when the dual flag
            // is set.
            mClockPanelContainerView.setIsDual(mIsDual);
            mClockPanelContainerView.setTimeZone(mTimeZone);

            ViewStub clockDualViewStub = view.findViewById(R.id.layout_clockview_dual);
            clockDualViewStub.inflate();
            mClockPanelContainerViewDual = view.findViewById(R.id.clock_e_panel_container_view_dual);
            mClockPanelContainerViewDual.setIsDual(true);
            mClockPanelContainerViewDual.setTimeZone(mTimeZoneDual);
        } else if (mLayoutId == R.layout.miui14_widget_aod_clockpanel_dual_anim) {
            // In the animated layout the shared container id resolves to a
            // DualClockPanelContainerView, which takes both zones itself.
            mAnimClockPanelContainerViewDual = view.findViewById(R.id.clock_panel_container_view);
            mAnimClockPanelContainerViewDual.setTimeZone(mTimeZone);
            mAnimClockPanelContainerViewDual.setTimeZone2(mTimeZoneDual);
        }
    }

    @Override
    public void update(StyleInfo styleInfo, int subStyle) {
        this.mStyleInfo = styleInfo;
        // Null checks let one method serve every layout, since only the containers bound for the
        // current one are set.
        if (mClockPanelContainerView != null) {
            mClockPanelContainerView.update(styleInfo, subStyle);
        }
        if (mAnimClockPanelContainerViewDual != null) {
            mAnimClockPanelContainerViewDual.update(styleInfo, subStyle);
        }
        if (mClockPanelContainerViewDual != null) {
            mClockPanelContainerViewDual.update(styleInfo, subStyle);
        }
    }

    @Override
    public void updateTime(boolean is24Hour) {
        TimeZone timeZone = mTimeZone;
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        // Both calendars are built from this one reading, so the two panels show the same instant.
        long now = System.currentTimeMillis();
        mCal = Utils.refreshCalendar(mCal, timeZone, now);
        if (mLayoutId == R.layout.widget_aod_clockpanel_dual) {
            setClockTime(mContext, mCal, is24Hour, mClockPanelContainerView, mStyleInfo);
            TimeZone timeZoneDual = mTimeZoneDual;
            if (timeZoneDual == null) {
                timeZoneDual = TimeZone.getDefault();
            }
            mCalDual = Utils.refreshCalendar(mCalDual, timeZoneDual, now);
            setClockTime(mContext, mCalDual, is24Hour, mClockPanelContainerViewDual, mStyleInfo);
        } else if (mLayoutId == R.layout.widget_aod_clockpanel_single  || mLayoutId == R.layout.waze_packaged_clock_panel) {
            setClockTime(mContext, mCal, is24Hour, mClockPanelContainerView, mStyleInfo);
        } else if (mLayoutId == R.layout.miui14_widget_aod_clockpanel_dual_anim) {
            // This branch sets both zones again on every tick, so zones changed after bindView
            // still take effect here.
            mCalDual = Utils.refreshCalendar(mCalDual, mTimeZoneDual, now);
            mAnimClockPanelContainerViewDual.setTimeZone(mTimeZone);
            mAnimClockPanelContainerViewDual.setTimeZone2(mTimeZoneDual);
            mAnimClockPanelContainerViewDual.setClockTime(mContext, mCal, mCalDual, is24Hour, mStyleInfo);
        }
    }

    private static void setClockTime(Context context, Calendar calendar, boolean is24Hour, ClockPanelContainerView container, StyleInfo styleInfo) {
        if (container == null) {
            return;
        }

        // Calendar.HOUR is the hour of day (0-23)
        int hours = calendar.get(Calendar.HOUR);
        // 12-hour conversion: 15 becomes 3, 0 becomes 12, and 12 stays 12.
        if (!is24Hour && hours > 12) hours -= 12;
        if (!is24Hour && hours == 0) hours = 12;
        int minutes = calendar.get(Calendar.MINUTE);
        if (container.mClockPanel != null) {
            container.mClockPanel.setTime(hours, minutes);
        }
        if (container.mDateView != null){
            // The last argument picks the plain date format here and the lunar format below.
            String format = AODSettings.getDateFormat(context, is24Hour, false);
            String date = calendar.format(context, format);
            container.mDateView.setText(date);
        }
        // Lunar text is written only when the style's lunar switch is on; otherwise the view keeps
        // its previous text.
        if (container.mDateLunar != null && styleInfo.isLunarSwitchOn(context)){
            String format = AODSettings.getDateFormat(context, is24Hour, true);
            String lunar = calendar.format(context, format);
            container.mDateLunar.setText(lunar);
        }
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        // These setters only store the zone; it reaches the views at the next bindView, or at the
        // next updateTime for the animated layout.
        mTimeZone = timeZone;
    }

    @Override
    public void setTimeZone2(TimeZone timeZone) {
        mTimeZoneDual = timeZone;
    }

    @Override
    public void setClockMask(int colorResId, int iconResId) {
        // A colorResId of 0 or below leaves every mask unchanged.
        if (colorResId > 0) {
            if (mClockPanelContainerView != null) {
                mClockPanelContainerView.setClockMask(colorResId, iconResId);
            }

            if (mClockPanelContainerViewDual != null) {
                mClockPanelContainerViewDual.setClockMask(colorResId, iconResId);
            }

            if (mAnimClockPanelContainerViewDual != null) {
                mAnimClockPanelContainerViewDual.setClockMask(colorResId, iconResId);
            }
        }
    }

    @Override
    public void onInflateBatteryComplete() {
        // Only the static dual layout sets this field. Its battery view is found through the
        // window root and registered so that the dual panel's mask and hue animation include it.
        if (mClockPanelContainerViewDual != null) {
            View batteryContainer = mClockPanelContainerViewDual.getRootView().findViewById(R.id.container_battery_v);
            if (batteryContainer != null) {
                View batteryView = batteryContainer.findViewById(R.id.battery_view);
                if (batteryView != null) {
                    mClockPanelContainerViewDual.setViewNeedAnimate(List.of(batteryView));
                }
            }
        }
    }
}
