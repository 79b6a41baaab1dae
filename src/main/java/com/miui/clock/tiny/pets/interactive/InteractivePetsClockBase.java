/*
 * Hosts the interactive pets clock face. After inflation it finds the time view and the battery
 * view; setClockStyleInfo casts the info, hands it to the time view and runs the initColor,
 * initClockView, initBatteryView and initSelf hooks, the last three of which are empty here for
 * subclasses. Time, time-zone and calendar calls are forwarded to the time view. setClockStyleInfo
 * must follow inflation, and setDesignWidthDp must follow a first setClockStyleInfo, because each
 * uses fields set by the earlier step.
 */
package com.miui.clock.tiny.pets.interactive;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockInfo;
import com.miui.clock.tiny.model.TinyClockViewType;
import com.miui.clock.tiny.model.TinyMiuiBaseClock;
import com.miui.clock.tiny.widget.BatteryView;

import miuix.pickerwidget.date.Calendar;

public class InteractivePetsClockBase extends TinyMiuiBaseClock {
    protected InteractivePetsClockTimeBase clockView;
    protected BatteryView mBatteryView;
    protected ConstraintLayout mBatteryViewLayout;
    protected InteractivePetsClockInfo mClockInfo;

    public InteractivePetsClockBase(Context context) {
        this(context, null);
    }

    public InteractivePetsClockBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InteractivePetsClockBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        clockView = findViewById(R.id.clock_time);
        mBatteryView = findViewById(R.id.battery);
        mBatteryViewLayout = findViewById(R.id.pets_battery);
    }

    @Override
    public void setClockStyleInfo(TinyClockInfo info) {
        super.setClockStyleInfo(info);
        // The cast requires the interactive pets info subclass; any other TinyClockInfo throws
        // ClassCastException.
        mClockInfo = (InteractivePetsClockInfo) info;
        Log.d("PetsClockBase", "doodle clock change info " + mClockInfo.toString());
        clockView.setClockStyleInfo(mClockInfo);
        initColor();
        initClockView(mClockInfo.getRotation());
        initBatteryView();
        initSelf(mClockInfo.getRotation());
    }

    protected void initSelf(int rotation) {

    }

    protected void initColor() {
        if (mBatteryView != null) {
            mBatteryView.setBatteryColor(Color.WHITE);
        }
    }

    protected void initBatteryView() {
    }

    protected void initClockView(int rotation) {

    }

    @Override
    protected int getDimen(int id) {
        // Scales a resource pixel size by designWidthDp / 372 and rounds half up; designWidthDp
        // 186 gives a scale of 0.5, so 101 px becomes 50.5 + 0.5 = 51.
        return (int) (getResources().getDimensionPixelSize(id) * getDesignScale() + 0.5);
    }

    protected float getDesignScale() {
        return mClockInfo.getDesignWidthDp() / 372f;
    }

    public void setDesignWidthDp(float designWidthDp) {
        // Stores the new width and reruns the full style setup so every dimension is recomputed
        // with the new scale.
        mClockInfo.setDesignWidthDp(designWidthDp);
        setClockStyleInfo(mClockInfo);
    }

    @Override
    public void setBatteryColor(int mColor) {
        if (mBatteryView != null) {
            mBatteryView.setBatteryColor(mColor);
        }
    }

    @Override
    public void setBatteryLevel(int level) {
        if (mBatteryView != null) {
            mBatteryView.setBatteryLevel(level);
        }
    }

    @Override
    public View getIClockView(TinyClockViewType iClockViewType) {
        View view = null;
        switch (iClockViewType) {
            case BATTERY:
                view = mBatteryView;
                break;
            case TIME:
            case DATE:
            case WEEK:
                // Time, date and week all resolve to the hour digit view inside the time view,
                // because its getIClockView returns the time view itself for every type.
                view = clockView.getIClockView(iClockViewType).findViewById(R.id.time_hour);
                break;
            default:
                view = this;
                break;
        }
        return view;
    }

    @Override
    public void updateTimeZone(String timeZoneId) {
        clockView.updateTimeZone(timeZoneId);
    }

    @Override
    public void updateTime() {
        clockView.updateTime();
    }

    @Override
    public Calendar getClockCalendar() {
        return clockView.getClockCalendar();
    }

    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        // The null checks let a language change pass without error before inflation or before any
        // info arrives; otherwise styles are reapplied and the rotation hook rerun.
        if (clockView != null) {
            clockView.setClockStyle();
        }
        if (mClockInfo != null) {
            initClockView(mClockInfo.getRotation());
        }
    }

    @Override
    public int getMarginAOD() {
        return 0;
    }
}
