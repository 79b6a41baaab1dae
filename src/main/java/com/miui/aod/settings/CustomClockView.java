/*
 * Displays the current time and date as two text lines plus a notification icon, and refreshes
 * them once a minute. After inflation it looks up its children, colors the texts, picks the icon
 * for the device and orientation, and starts a loop on a main-looper Handler. startUpdateTime
 * renders at once and waits until just past the next minute; after that, mUpdateRunnable
 * re-renders and reposts itself every 60 seconds until stopUpdateTime removes it. updateTime fills
 * both lines from the shared mCalendar and uses the static helpers getHourInt and getTimeString to
 * format the hour and the minutes.
 */
package com.miui.aod.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.Utils;

import miuix.pickerwidget.date.Calendar;

public class CustomClockView extends LinearLayout {
    private static final int DEFAULT_BLEND_DARK_COLOR = Color.parseColor("#FFFFFF");
    private TextView mTimeView;
    private TextView mBigMsgView;
    /**
     * Bound to the main looper so the timed updates touch views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private Calendar mCalendar;
    /**
     * Read again from the system setting on every updateTime, so a change to that setting shows at
     * the next tick.
     */
    private boolean m24HourFormat;
    private ImageView mAodNotification;

    public CustomClockView(Context context) {
        this(context, null);
    }

    public CustomClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        mContext = context;
        mCalendar = new Calendar();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTimeView = findViewById(R.id.time);
        mBigMsgView = findViewById(R.id.bigMsg);
        mAodNotification = findViewById(R.id.aod_notification);
        mTimeView.setTextColor(DEFAULT_BLEND_DARK_COLOR);
        mBigMsgView.setTextColor(DEFAULT_BLEND_DARK_COLOR);
        mTimeView.setIncludeFontPadding(false);
        mBigMsgView.setIncludeFontPadding(false);
        // changeLayout and updateTime both use the child views found above, so neither can run
        // before inflation has finished.
        changeLayout();
        startUpdateTime();
    }

    private void startUpdateTime() {
        // Renders first, so mCalendar holds the current time when the delay below is computed.
        updateTime();
        // miuix Calendar fields: 21 = second, 22 = millisecond
        int startSecond = 60 - mCalendar.get(Calendar.SECOND);
        int startMillisecond = 1000 - mCalendar.get(Calendar.MILLISECOND);
        // Delay to just past the next minute: at 10:15:42.300 it is 18 * 1000 + 700 = 18700 ms, so
        // the first repeat fires at 10:16:01.000.
        int startMonent = startSecond * 1000 + startMillisecond;
        mHandler.postDelayed(mUpdateRunnable, startMonent);
    }

    /**
     * Each run reschedules itself 60000 ms later, so later ticks follow the previous run rather
     * than realigning to the clock.
     */
    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateTime();
            mHandler.postDelayed(mUpdateRunnable, 60 * 1000);
        }
    };

    public void updateTime() {
        m24HourFormat = DateFormat.is24HourFormat(getContext());
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // aod_time receives the hour and a minute that is always two digits: at 9:05 the arguments
        // are "9" and "05" in 12-hour mode, or "09" and "05" in 24-hour mode.
        mTimeView.setText(getContext().getResources().getString(R.string.aod_time,
                getTimeString(getHourInt(m24HourFormat, mCalendar), m24HourFormat),
                getTimeString(mCalendar.get(Calendar.MINUTE), true)));

        mBigMsgView.setText(mCalendar.format(mContext, mContext.getString(R.string.pattern_date)));
    }

    /**
     * Pads only single digits, and only when the flag is set: (5, true) gives "05", (5, false)
     * gives "5", (12, true) gives "12".
     */
    public static String getTimeString(int number, boolean is24HourFormat) {
        if (number < 10 && is24HourFormat) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    /**
     * In 12-hour mode, 0 becomes 12 and 13 to 23 drop by 12, while 1 to 12 stay as they are: 0
     * gives 12, 12 gives 12, 18 gives 6. In 24-hour mode the hour is returned unchanged.
     */
    public static int getHourInt(boolean m24, Calendar calendar) {
        int hour = 0;
        // miuix Calendar.HOUR is the hour of day
        if (m24) {
            hour = calendar.get(Calendar.HOUR);
        } else {
            hour = calendar.get(Calendar.HOUR);
            if (hour == 0) {
                hour = 12;
            } else if (hour >= 13) {
                hour -= 12;
            }
        }
        return hour;
    }

    /**
     * This is the only way to end the repeating updates; without it the runnable keeps reposting
     * itself on the main looper.
     */
    public void stopUpdateTime() {
        mHandler.removeCallbacks(mUpdateRunnable);
    }

    /**
     * Sets the default icon first. On a fold device in large-screen mode it then replaces that
     * icon with a landscape or portrait variant, chosen by the current orientation.
     */
    public void changeLayout() {
        mAodNotification.setImageResource(R.drawable.aod_notification);
        if (Utils.isFoldDevice() && Utils.inLargeScreen(getContext())) {
            Configuration configuration = getResources().getConfiguration();
            if (configuration != null) {
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mAodNotification.setImageResource(R.drawable.hg_fold_aod_notification);
                } else {
                    mAodNotification.setImageResource(R.drawable.hg_fold_aod_notification_portrait);
                }
            }
        }
    }
}
