/*
 * Provides the shared base for clock views built on ConstraintLayout: it keeps a private copy of
 * the configuration, the orientation, the language, the 24-hour setting and a Calendar whose time
 * zone the clock follows. Configuration changes are diffed against that copy and routed to the
 * language, orientation and screen-layout hooks, and each change ends in updateTime. When a
 * relayout is requested while the parent is hidden, only needRelayoutAfterShown is set, and
 * checkNeedRelayoutAfterShown replays the configuration once the parent is shown. Most interface
 * methods are empty defaults for subclasses to override.
 */
package com.miui.clock;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.DateFormatUtils;
import com.miui.clock.utils.DeviceConfig;

import java.util.Locale;
import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

public abstract class MiuiBaseClock2 extends ConstraintLayout implements MiuiClockController.IClockView {
    /**
     * Private copy diffed by updateFrom in onConfigurationChanged, so each change is reported once
     * against the last state seen.
     */
    protected Configuration mConfiguration;
    protected Context mContext;
    protected boolean m24HourFormat;
    protected int mOrientation;
    protected View mBackgroundBlurContainer;
    protected boolean isSystemUI;
    private ClockStyleInfo clockStyleInfo;
    protected int mViewHeight;
    protected int mViewWidth;
    protected int mScreenHeight;
    protected int mScreenWidth;
    protected int mSmallestScreenWidth;
    protected String mLanguage;
    /**
     * Set when layout could not be applied because the parent was hidden or the orientation
     * disagreed on becoming visible; cleared by updateViewsLayoutParams or
     * checkNeedRelayoutAfterShown.
     */
    protected boolean needRelayoutAfterShown = false;
    protected Calendar mCalendar;

    public MiuiBaseClock2(Context context) {
        super(context);
        init(context);
    }

    public MiuiBaseClock2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public MiuiBaseClock2(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo info) {
        this.clockStyleInfo = info;
        updateHourFormat();
    }

    @Override
    public ClockStyleInfo getClockStyleInfo() {
        return this.clockStyleInfo;
    }

    @Override
    public void checkNeedRelayoutAfterShown() {
        // Acts only when a relayout is pending and the parent is shown. The flag is cleared first,
        // so the replayed onConfigurationChanged starts clean and sets it again only if
        // updateViewsLayoutParams still cannot apply.
        if (needRelayoutAfterShown && isParentShown()) {
            needRelayoutAfterShown = false;
            Configuration config = getResources().getConfiguration();
            int newOrientation = config.orientation;
            Log.d("MiuiBaseClock2", "checkNeedRelayoutAfterShown orientation change, config:" + config + "change: " + mOrientation + " --> " + newOrientation);
            onConfigurationChanged(config);
        }
    }

    /**
     * Returns false when the view is detached or its parent is not a ViewGroup.
     */
    private boolean isParentShown() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            return ((ViewGroup) parent).isShown();
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateSmallestScreenWidth(mContext);
    }

    protected void init(Context context) {
        mContext = context;
        isSystemUI = DateFormatUtils.isSystemUI(context);
        // Copied rather than referenced, so the later updateFrom calls never alter the live
        // resources configuration.
        mConfiguration = new Configuration(context.getResources().getConfiguration());
        mOrientation = mConfiguration.orientation;
        Log.d("MiuiBaseClock2", "init mOrientation: " + mOrientation);
        mCalendar = new Calendar();
        updateHourFormat();
        mLanguage = Locale.getDefault().getLanguage();
    }

    /**
     * Reads the system setting again, replacing any value forced by setIs24HourFormat.
     */
    public void updateHourFormat() {
        m24HourFormat = DateFormatUtils.is24HourFormat(mContext);
    }

    public void setIs24HourFormat(boolean is24HourFormat) {
        m24HourFormat = is24HourFormat;
    }

    @Override
    public View getIClockView(ClockViewType viewType) {
        if (viewType == ClockViewType.BLUR_CONTAINER) {
            return getBackgroundBlurContainer();
        }
        if (viewType == ClockViewType.ALL_VIEW) {
            return this;
        }
        return null;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String newLanguage = newConfig.locale.getLanguage();
        // updateFrom changes mConfiguration in place and returns a bitmask of the
        // ActivityInfo.CONFIG_* fields that differed.
        int diff = mConfiguration.updateFrom(newConfig);
        // 4 is CONFIG_LOCALE. The resources are updated before onLanguageChanged, so a subclass
        // reloading strings gets the new locale.
        if ((diff & 4) != 0) {
            Log.d("MiuiBaseClock2", "language changed!");
            getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
            mLanguage = newLanguage;
            onLanguageChanged();
        }
        // Compared with mOrientation rather than the diff mask, so a replay from
        // checkNeedRelayoutAfterShown still triggers onOrientationChange when only mOrientation is
        // stale.
        int newOrientation = newConfig.orientation;
        if (newOrientation != mOrientation) {
            Log.d("MiuiBaseClock2", "orientation changed: " + mOrientation + "--> " + newOrientation);
            mOrientation = newOrientation;
            onOrientationChange(newOrientation);
        }
        // 256 is CONFIG_SCREEN_LAYOUT.
        if ((diff & 256) != 0) {
            onScreenLayoutChanged();
        }
        updateTime();
    }

    public void updateSmallestScreenWidth(Context context) {
        // A null context falls back to the view's own context.
        if (context == null) {
            Log.d("MiuiBaseClock2", "getSmallestScreenWidth context is null");
            context = getContext();
        }
        Configuration config = context.getResources().getConfiguration();
        // 160 dpi is the baseline density. For example, densityDpi 440 gives 2.75, so
        // screenWidthDp 392 becomes 1078 px, truncated by the int cast.
        float displayDensity = ((float) config.densityDpi) / 160.0f;
        int newScreenHeight = (int) (((float) config.screenHeightDp) * displayDensity);
        int newScreenWidth = (int) (((float) config.screenWidthDp) * displayDensity);
        int localSmallestScreenWidth = (int) (((float) config.smallestScreenWidthDp) * displayDensity);
        mScreenWidth = newScreenWidth;
        mScreenHeight = newScreenHeight;
        // Only in the SystemUI process does the view size follow the full screen; elsewhere
        // mViewWidth and mViewHeight keep their previous values.
        if (DateFormatUtils.isSystemUI(getContext())) {
            mViewHeight = newScreenHeight;
            mViewWidth = newScreenWidth;
        }
        mSmallestScreenWidth = localSmallestScreenWidth;
        Log.d("MiuiBaseClock2", "updateSmallestScreenWidth mScreenWidth=" + mScreenWidth + " mScreenHeight=" + mScreenHeight + " mSmallestScreenWidth=" + mSmallestScreenWidth);
    }

    protected void onScreenLayoutChanged() {
        updateSmallestScreenWidth(mContext);
        updateViewsLayoutParams();
    }

    protected void onOrientationChange(int newOrientation) {
        updateSmallestScreenWidth(mContext);
        updateViewsLayoutParams();
    }

    protected void updateViewsLayoutParams() {
        // Defers only when the stored orientation disagrees with the resources and the view is
        // attached under a hidden parent; a detached view clears the flag instead.
        if (mOrientation != getResources().getConfiguration().orientation && getParent() != null && !isParentShown()) {
            Log.w("MiuiBaseClock2", "updateViewsLayoutParams error mOrientation: " + mOrientation + "， config : " + getResources().getConfiguration());
            needRelayoutAfterShown = true;
            return;
        }
        needRelayoutAfterShown = false;
    }

    protected void onLanguageChanged() {
    }

    @Override
    public void updateTimeZone(String timeZoneId) {
        // A null or empty id is ignored, and the calendar keeps its zone. An unknown id makes
        // TimeZone.getTimeZone return GMT.
        if (!TextUtils.isEmpty(timeZoneId)) {
            // The formatting cache is cleared before the zone changes, so later formatting is not
            // served from entries made under the old zone.
            DateFormatUtils.clearCache();
            Log.d("MiuiClock", "update clock time zone: " + timeZoneId);
            TimeZone tz = TimeZone.getTimeZone(timeZoneId);
            mCalendar.setTimeZone(tz);
            onTimeZoneUpdate(tz);
            updateTime();
        }
    }

    @Override // com.miui.clock.MiuiClockController.IClockView
    public void updateResidentTimeZone(String timeZoneId) {
    }

    public void onTimeZoneUpdate(TimeZone tz) {
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // 0 is View.VISIBLE. The time is redrawn only if the 24-hour setting really changed, and
        // an orientation mismatch only marks a pending relayout for checkNeedRelayoutAfterShown.
        if (visibility == 0) {
            boolean newIs24HourFormat = DateFormatUtils.is24HourFormat(mContext);
            if (newIs24HourFormat != m24HourFormat) {
                m24HourFormat = newIs24HourFormat;
                updateTime();
            }
            if (getResources().getConfiguration().orientation != mOrientation) {
                needRelayoutAfterShown = true;
            }
            // Data is queried only after setClockStyleInfo has supplied a style.
            if (clockStyleInfo != null) {
                queryDataAsync();
            }
        }
    }

    protected void queryDataAsync() {
    }

    @Override // com.miui.clock.MiuiClockController.IClockView
    public void setTextColorDark(boolean textColorDark) {
    }

    @Override // com.miui.clock.MiuiClockController.IClockView
    public void setOwnerInfo(String info) {
    }

    @Override // com.miui.clock.MiuiClockController.IClockView
    public void setMagazineInfoVisible(boolean visible) {
    }

    @Override // com.miui.clock.MiuiClockController.IClockView
    public void setClockAlpha(float alpha) {
        setAlpha(alpha);
    }

    @Override // com.miui.clock.MiuiClockController.IClockView
    public float getClockVisibleHeight() {
        // Clamped so a negative height is never reported.
        return Math.max(getHeight(), 0);
    }

    @Override // com.miui.clock.MiuiClockController.IClockView
    public float getTopMargin() {
        return 0.0f;
    }

    @Override // com.miui.clock.MiuiClockController.IClockView
    public int getClockHeight() {
        return Math.max(getHeight(), 0);
    }

    @Override
    public void updateViewTopMargin(boolean hasNotification) {
    }

    @Override
    public TextView getTimeView() {
        return null;
    }

    protected int getDimen(int resId) {
        // The pixel size is scaled by the device factor from DeviceConfig and then truncated to
        // int.
        return (int) (((float) getResources().getDimensionPixelSize(resId)) * DeviceConfig.calculateScale(getContext()));
    }

    @Override
    public void setShowLunarCalendar(boolean show) {
    }

    @Override
    public void setScaleRatio(float ratio) {
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the framework apply alpha without an offscreen buffer.
        return false;
    }

    @Override
    public String getTimeZone() {
        return this.mCalendar.getTimeZone().getID();
    }

    @Override
    public void updateTime() {
        // Format, zone and configuration changes all end here, which resets the calendar to the
        // current wall-clock time.
        this.mCalendar.setTimeInMillis(System.currentTimeMillis());
    }

    @Override
    public void setBackgroundBlurContainer(View container) {
        mBackgroundBlurContainer = container;
    }

    @Override
    public View getBackgroundBlurContainer() {
        return this.mBackgroundBlurContainer;
    }

    @Override
    public abstract int getNotificationClockBottom();
}
