/*
 * Base ConstraintLayout for tiny clock views, implementing TinyMiuiClockController.IClockView. It
 * keeps a calendar, the 24-hour setting and the current time as four digits, all refreshed by
 * updateTime. A stored copy of the configuration lets onConfigurationChanged detect a locale
 * change and rerun updateTime through onLanguageChanged. The TinyClockInfo model is stored by
 * setClockStyleInfo and returned by getClockStyleInfo, and the battery setters do nothing here.
 * Subclasses provide getMarginAOD and may override getIClockView, which returns the whole view for
 * every type.
 */
package com.miui.clock.tiny.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.tiny.TinyMiuiClockController;
import com.miui.clock.utils.DateFormatUtils;

import java.lang.reflect.Method;
import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

public abstract class TinyMiuiBaseClock extends ConstraintLayout implements TinyMiuiClockController.IClockView {
    protected static final int DEFAULT_BLEND_DARK_COLOR = Color.parseColor("#FFFFFF");
    protected Context mContext;
    /**
     * Holds hour tens, hour units, minute tens and minute units, filled by updateTime.
     */
    protected int[] mCurrentTimeArray = new int[4];
    protected Calendar mCalendar;
    protected boolean m24HourFormat;
    TinyClockInfo mClockStyleInfo;
    private Configuration mConfiguration;
    protected boolean resourceStatus = true;

    public TinyMiuiBaseClock(Context context) {
        super(context);
    }

    public TinyMiuiBaseClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor calls init. With the other two, mCalendar, mContext and mConfiguration
     * stay null, yet updateTime, updateTimeZone and onConfigurationChanged use them.
     */
    public TinyMiuiBaseClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 设置对应时钟样式信息
     *
     * @param clockInfo
     */
    @Override
    public void setClockStyleInfo(TinyClockInfo clockInfo) {
        this.mClockStyleInfo = clockInfo;
    }

    private void init(Context context) {
        mCalendar = new Calendar();
        mContext = getContext();
        // Stored as a copy, so updateFrom in onConfigurationChanged can compare the old values
        // against the new ones.
        mConfiguration = new Configuration(context.getResources().getConfiguration());
        m24HourFormat = DateFormatUtils.is24HourFormat(mContext);
        mCalendar.setTimeInMillis(System.currentTimeMillis());
    }

    @Override
    public void setBatteryColor(int color) {
    }

    @Override
    public void setBatteryLevel(int level) {
    }

    protected int getDimen(@DimenRes int id) {
        return getContext().getResources().getDimensionPixelSize(id);
    }

    /**
     * 更新时间，并更新4位数组
     */
    @Override
    public void updateTime() {
        m24HourFormat = DateFormatUtils.is24HourFormat(getContext());
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // Each character becomes one digit in order. For example, "0945" gives {0,9,4,5}. The
        // array has four slots, so a formatted string longer than four characters would throw
        // ArrayIndexOutOfBoundsException.
        String time = DateFormatUtils.formatTime(m24HourFormat ? "HHmm" : "hhmm");
        for (int i = 0; i < time.length(); i++) {
            char c = time.charAt(i);
            mCurrentTimeArray[i] = Integer.parseInt(String.valueOf(c));
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // updateFrom writes the new values into mConfiguration and returns a bitmask of the fields
        // that changed, so each change is reported once. Only the locale bit triggers
        // onLanguageChanged.
        int diff = mConfiguration.updateFrom(newConfig);
        if ((diff & ActivityInfo.CONFIG_LOCALE) != 0) {
            Log.d("TinyMiuiBaseClock", "language changed!");
            onLanguageChanged();
        }
    }

    @Override
    public Calendar getClockCalendar() {
        return mCalendar;
    }

    @Override
    public void updateTimeZone(String timeZone) {
        // A null or empty id leaves the calendar's zone unchanged. An unrecognised id makes
        // TimeZone.getTimeZone return GMT.
        if (TextUtils.isEmpty(timeZone)) {
            return;
        }
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        mCalendar.setTimeZone(tz);
    }

    @Override
    public TinyClockInfo getClockStyleInfo() {
        return mClockStyleInfo;
    }

    protected void onLanguageChanged() {
        updateTime();
    }

    /**
     * Returns the raw background_blur_enable setting, or 0 when it is unset. Inside SystemUI it
     * reads the current user's value by calling getIntForUser through reflection, and returns 0 if
     * that call fails. Elsewhere it reads the setting for the calling user.
     */
    public static int isBackgroundBlurEnabled(Context context) {
        if (DateFormatUtils.isSystemUI(context)) {
            try {
                int currentUserId = DateFormatUtils.updateCurrentUserId();
                Method getMethod = Settings.Secure.class.getMethod("getIntForUser", ContentResolver.class, String.class, int.class, int.class);
                return (Integer) getMethod.invoke(null, context.getContentResolver(), "background_blur_enable", 0, currentUserId);
            } catch (Exception e) {
                Log.e("TinyMiuiBaseClock", "getIntForUser fail", e);
                return 0;
            }
        } else {
            return Settings.Secure.getInt(context.getContentResolver(), "background_blur_enable", 0);
        }
    }

    @Override
    public View getIClockView(TinyClockViewType viewType) {
        return this;
    }

    @Override
    public abstract int getMarginAOD();
}
