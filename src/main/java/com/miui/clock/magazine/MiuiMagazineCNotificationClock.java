/*
 * Shows a compact two-part clock for the notification state: hour and minute glass text views
 * inside a container sized for notifications. `updateTime` sets colors and font features by clock
 * style, prints the digits from the base class's current-time array, and gives the container a
 * spoken time description. `setClockPalette` only refreshes through `updateTime`. Layout sizes and
 * margins are set once after inflation from dimension resources.
 */
package com.miui.clock.magazine;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiTextGlassView;
import com.miui.clock.R;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.BaseLineSpaceView;
import com.miui.clock.utils.DeviceConfig;

import java.util.Locale;
import java.util.Map;

import miuix.pickerwidget.date.DateUtils;

public class MiuiMagazineCNotificationClock extends MiuiMagazineCBase {
    private ViewGroup mClockContainer;
    private MiuiTextGlassView mHourText;
    private MiuiTextGlassView mMinuteText;
    private BaseLineSpaceView mSpaceTime;
    private float mDeviceScale = 1.0f;
    /**
     * Only written by `ignoreAccessibilityScale`; it holds the inverse of the argument.
     */
    private boolean supportAccessibilityScale = true;

    public MiuiMagazineCNotificationClock(Context context) {
        super(context);
    }

    public MiuiMagazineCNotificationClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups must precede `updateViewsLayoutParams`, which dereferences the text,
        // spacer and container views.
        this.mHourText = findViewById(R.id.current_time_hour_style1);
        this.mMinuteText = findViewById(R.id.current_time_minute);
        this.mClockContainer = findViewById(R.id.clock_container);
        this.mSpaceTime = findViewById(R.id.time_space);
        updateViewsLayoutParams();
    }

    @Override
    public void ignoreAccessibilityScale(boolean ignore) {
        this.supportAccessibilityScale = !ignore;
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // Without clock info, colors and digits keep their previous values.
        if (this.mClockInfo == null) {
            return;
        }
        this.mHourText.setTextColor(this.mClockInfo.getPrimaryColor());
        // Style 6 colors the minutes with the primary color like the hour; all other styles use
        // the secondary color for the minutes.
        if (this.mClockInfo.getClockStyle() == 6) {
            this.mMinuteText.setTextColor(this.mClockInfo.getPrimaryColor());
        } else {
            this.mMinuteText.setTextColor(this.mClockInfo.getSecondaryColor());
        }
        if (this.mClockInfo.getClockStyle() == 6) {
            // Style 6 picks one stylistic-set tag per minute digit. For example, entries 2 and 3
            // being 4 and 5 give `ssTags[4] + "," + ssTags[5]`.
            this.mMinuteText.setFontFeatureSettings(this.ssTags[this.mCurrentTimeArray[2]] + "," + this.ssTags[this.mCurrentTimeArray[3]]);
        } else if (this.mClockInfo.getClockStyle() == 9) {
            // Style 9 clears features on both views; other styles clear only the minute view and
            // leave the hour's features as they were.
            this.mHourText.setFontFeatureSettings("");
            this.mMinuteText.setFontFeatureSettings("");
        } else {
            this.mMinuteText.setFontFeatureSettings("");
        }
        // Prints entries 0 and 1 back to back, so {0,9,...} gives "09". English locale keeps ASCII
        // digits in any system locale.
        this.mHourText.setText(String.format(Locale.ENGLISH, "%d%d", Integer.valueOf(this.mCurrentTimeArray[0]), Integer.valueOf(this.mCurrentTimeArray[1])));
        this.mMinuteText.setText(String.format(Locale.ENGLISH, "%d%d", Integer.valueOf(this.mCurrentTimeArray[2]), Integer.valueOf(this.mCurrentTimeArray[3])));
        // 0x4c combined with the 24-hour (32) or 12-hour (16) flag
        int hourFlag = this.m24HourFormat ? 32 : 16;
        this.mClockContainer.setContentDescription(DateUtils.formatDateTime(this.mContext, System.currentTimeMillis(), hourFlag | 0x4c));
        // Diffusion is toggled on the minute view only, following the clock info.
        this.mMinuteText.setEnableDiffusion(this.mClockInfo.isEnableDiffusion());
    }

    /**
     * Both full time and clock container resolve to the same container, since the hour and minute
     * views live inside it.
     */
    @Override
    public View getIClockView(ClockViewType iClockViewType) {
        if (iClockViewType == ClockViewType.FULL_TIME) {
            return this.mClockContainer;
        }
        if (iClockViewType == ClockViewType.CLOCK_CONTAINER) {
            return this.mClockContainer;
        }
        return super.getIClockView(iClockViewType);
    }

    /**
     * No effect branches here; after the base class applies the palette, the colors and text are
     * refreshed.
     */
    @Override
    public void setClockPalette(int cachedPid, boolean isColorful, Map<String, Integer> map, boolean reset) {
        super.setClockPalette(cachedPid, isColorful, map, reset);
        updateTime();
    }

    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        // Returns without changes before inflation, when the container is still null.
        if (this.mClockContainer != null) {
            // Hour and minute share one text size; scaling is applied to the size, spacer margin,
            // width and height but not to the start and top margins.
            float dimen = getDimen(R.dimen.miui_magazine_c_clock_style1_text_size) * this.mDeviceScale;
            this.mHourText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen);
            this.mMinuteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen);
            ConstraintLayout.LayoutParams timeSpaceLP = (ConstraintLayout.LayoutParams) this.mSpaceTime.getLayoutParams();
            timeSpaceLP.topMargin = (int) (getDimen(R.dimen.miui_magazine_c_clock_style1_time_margin_top) * this.mDeviceScale);
            int clockWidth = getDimen(R.dimen.miui_magazine_c_clock_notification_width);
            int clockHeight = getDimen(R.dimen.miui_magazine_c_clock_notification_height);
            ConstraintLayout.LayoutParams clockLP = (ConstraintLayout.LayoutParams) this.mClockContainer.getLayoutParams();
            clockLP.width = (int) (clockWidth * this.mDeviceScale);
            clockLP.height = (int) (clockHeight * this.mDeviceScale);
            // J18 devices that are not on a large screen get their own start and top margins for
            // the container.
            if (DeviceConfig.isJ18() && !DeviceConfig.inLargeScreen(this.mContext)) {
                clockLP.setMarginStart(getDimen(R.dimen.miui_magazine_c_clock_notification_margin_start_j18));
                clockLP.topMargin = getDimen(R.dimen.miui_magazine_c_clock_notification_margin_top_j18);
            } else {
                clockLP.setMarginStart(getDimen(R.dimen.miui_magazine_c_clock_notification_margin_start));
                clockLP.topMargin = getDimen(R.dimen.miui_magazine_c_clock_notification_margin_top);
            }
            this.mClockContainer.setLayoutParams(clockLP);
        }
    }
}
