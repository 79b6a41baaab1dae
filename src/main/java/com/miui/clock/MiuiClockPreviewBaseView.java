/*
 * Base for the small previews. A one-time init, guarded by mInitialized, is triggered by
 * inflation, or by the first setStyle or updateTimeView when the view is created in code. It then
 * runs updateTime, which moves mCalendar to now and refreshes the 24-hour flag. The dimension
 * helpers scale pixel sizes by the device scale and the preview ratio.
 */
package com.miui.clock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;

import miuix.pickerwidget.date.Calendar;

/**
 * Small preview of a clock template in the editor's style lists. A subclass builds its views in
 * init() (run once the view is inflated), draws the time of mCalendar in updateTime() and
 * follows the list's dark mode in setClockDarkMode(). Sizes are the template's dimens times
 * getScaleRadio().
 */
public abstract class MiuiClockPreviewBaseView extends FrameLayout {
    protected Context mContext;
    protected Calendar mCalendar;
    protected boolean m24HourFormat;
    protected int mStyle;
    protected int[] mCurrentTimeArray = new int[4];
    private boolean mDarkMode;
    private boolean mInitialized;

    public MiuiClockPreviewBaseView(Context context) {
        this(context, null);
    }

    public MiuiClockPreviewBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiuiClockPreviewBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mCalendar = new Calendar();
        m24HourFormat = DateFormatUtils.is24HourFormat(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureInit();
    }

    /**
     * onFinishInflate runs only for inflated views. The public entry points call this too, so a
     * view built in code still gets init before its first use, and only once.
     */
    private void ensureInit() {
        if (!mInitialized) {
            mInitialized = true;
            init();
            updateTime();
        }
    }

    /** Builds the preview's views; called once. */
    public void init() {
    }

    public void setStyle(int style) {
        // init runs before the new style is stored, so on the first call init sees mStyle at its
        // previous value, which is 0 for a fresh view.
        ensureInit();
        mStyle = style;
    }

    public void setCalendar(Calendar calendar) {
        // A null calendar is ignored, and the current one is kept.
        if (calendar != null) {
            mCalendar = calendar;
        }
    }

    /** Shows the current time. */
    public void updateTimeView() {
        ensureInit();
        updateTime();
    }

    /**
     * This base version re-reads the 24-hour setting and moves mCalendar to now; an override that
     * calls super draws with the current values.
     */
    protected void updateTime() {
        m24HourFormat = DateFormatUtils.is24HourFormat(mContext);
        mCalendar.setTimeInMillis(System.currentTimeMillis());
    }

    public abstract void setClockDarkMode(boolean isDark);

    /**
     * Only stores the flag; setClockDarkMode is the method that recolours.
     */
    public void setDarkMode(boolean darkMode) {
        mDarkMode = darkMode;
    }

    public boolean isDarkMode() {
        return mDarkMode;
    }

    /** The preview's size against the template's own dimens. */
    public float getScaleRadio() {
        return 1.0f;
    }

    protected int getDimen(int resId) {
        // Pixel size times the device scale, truncated: 100 px at a scale of 0.9 gives 90.
        return (int) (getResources().getDimensionPixelSize(resId) * DeviceConfig.calculateScale(getContext()));
    }

    protected int getDimenWithScale(int resId) {
        // Also multiplied by getScaleRadio. With the base value of 1.0 this equals getDimen, and a
        // subclass returning 0.5 turns the 90 above into 45.
        return (int) (getResources().getDimensionPixelSize(resId) * DeviceConfig.calculateScale(getContext()) * getScaleRadio());
    }
}
