/*
 * Shows the current hour and minute as four single-character text views, with the hour digits in
 * the primary color and the minute digits in the secondary color, on top of the base eastern-art-B
 * clock behaviour. onFinishInflate binds the views. updateTime splits the hour and minute strings
 * into them, then calls updateViewsLayoutParams, which reapplies margins, text size, the shared
 * typeface and colors. Blur and blend effects go through one background blur container:
 * setClockPalette applies them and setClockStyleInfo clears them. updateColor and setClockPalette
 * read mClockInfo without a null check, so style info must be set before either runs.
 */
package com.miui.clock.eastern.b;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockController;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.ColorUtils;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MiuiBlurUtils;

import java.util.Map;

public class EasternArtBVerticalTimeBelowClock extends EasternArtBBase implements MiuiClockController.IClockView {
    /**
     * Log tag used by the color update methods.
     */
    public static String TAG = "EasternArtBVerticalTimeBelowClock";

    private TextView mHour1;
    private TextView mHour2;
    private TextView mMinute1;
    private TextView mMinute2;
    /**
     * Typed as TextView but used only as the shared blur container that each digit view is
     * attached to in updateClockBlendColor.
     */
    private TextView mBackgroundBlurContainer;

    public EasternArtBVerticalTimeBelowClock(Context context) {
        super(context);
    }

    public EasternArtBVerticalTimeBelowClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasternArtBVerticalTimeBelowClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getNotificationClockBottom() {
        // The notification offset depends on whether magazine info is showing, and each case reads
        // its own dimension resource.
        if(mMagazineInfoVisible) {
            return getDimen(R.dimen.miui_eastern_art_b_vertical_magazine_notification_margin_top);
        } else {
            return getDimen(R.dimen.miui_eastern_art_b_vertical_notification_margin_top);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups must run before any other method here, since all later code uses the four
        // digit views and the container without null checks.
        mHour1 = (TextView) findViewById(R.id.vertical_time_below_view_hour1);
        mHour2 = (TextView) findViewById(R.id.vertical_time_below_view_hour2);
        mMinute1 = (TextView) findViewById(R.id.vertical_time_below_view_minute1);
        mMinute2 = (TextView) findViewById(R.id.vertical_time_below_view_minute2);
        mBackgroundBlurContainer = (TextView) findViewById(R.id.eastern_art_b_vertical_blur_container);
    }

    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        // After the base handles the language change, margins, size, typeface and colors are read
        // again from resources.
        updateViewsLayoutParams();
    }

    @Override
    protected void updateViewsLayoutParams() {
        super.updateViewsLayoutParams();
        // The casts assume the views sit directly in a ConstraintLayout, and any other parent type
        // would throw ClassCastException. The margins are written into the existing params
        // objects.
        ViewGroup.MarginLayoutParams hour1Params = (ConstraintLayout.LayoutParams) mHour1.getLayoutParams();
        ViewGroup.MarginLayoutParams hour2Params = (ConstraintLayout.LayoutParams) mHour2.getLayoutParams();
        ViewGroup.MarginLayoutParams minute1Params = (ConstraintLayout.LayoutParams) mMinute1.getLayoutParams();
        ViewGroup.MarginLayoutParams minute2Params = (ConstraintLayout.LayoutParams) mMinute2.getLayoutParams();

        hour1Params.topMargin = getDimen(R.dimen.miui_eastern_art_b_vertical_below_hour1_margin_top);
        hour2Params.topMargin = getDimen(R.dimen.miui_eastern_art_b_vertical_below_hour2_margin_top);
        minute1Params.topMargin = getDimen(R.dimen.miui_eastern_art_b_vertical_below_minute1_margin_top);
        minute2Params.topMargin = getDimen(R.dimen.miui_eastern_art_b_vertical_below_minute2_margin_top);

        // One typeface is loaded per call and shared by all four digit views.
        Typeface face = FontUtils.getChronicleForEasternArtB(mContext);

        // Every digit gets the same size dimension, set in pixels so the value from getDimen is
        // used as is.
        mHour1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_eastern_art_b_vertical_below_time_text_size));
        mHour1.setTypeface(face);
        mHour2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_eastern_art_b_vertical_below_time_text_size));
        mHour2.setTypeface(face);
        mMinute1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_eastern_art_b_vertical_below_time_text_size));
        mMinute1.setTypeface(face);
        mMinute2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.miui_eastern_art_b_vertical_below_time_text_size));
        mMinute2.setTypeface(face);

        // Colors are reapplied last from mClockInfo, so this method also needs clock info to be
        // set.
        updateColor();
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);

        // Passing false clears any effects left from the previous style without animating.
        clearColorEffect(false);
    }

    @Override
    public void clearColorEffect(boolean inAnimation) {
        super.clearColorEffect(inAnimation);
        // The base clear runs even when no clock info is set, and only the per-view clearing is
        // skipped.
        if (mClockInfo == null) return;
        ClockEffectUtils.clearClockEffectsContainer(mBackgroundBlurContainer, mClockInfo, inAnimation);
        ClockEffectUtils.clearClockEffectsView(mHour1, mClockInfo, inAnimation);
        ClockEffectUtils.clearClockEffectsView(mHour2, mClockInfo, inAnimation);
        ClockEffectUtils.clearClockEffectsView(mMinute1, mClockInfo, inAnimation);
        ClockEffectUtils.clearClockEffectsView(mMinute2, mClockInfo, inAnimation);
    }

    @Override
    public void setClockPalette(int type, boolean isColorGradientType,
                                Map<String, Integer> colors, boolean init) {
        super.setClockPalette(type, isColorGradientType, colors, init);
        // The blend colors are read from mClockInfo, so the effects follow the palette the base
        // call just applied.
        updateClockBlendColor(mClockInfo.getBlendColor(), mClockInfo.getSecondaryBlendColor());
    }

    @Override
    public void updateColor() {
        // Passes both colors to updateClockColor, which splits them between the hour and minute
        // digits.
        updateClockColor(mClockInfo.getPrimaryColor(), mClockInfo.getSecondaryColor());
    }

    @Override
    public void updateClockColor(int primaryColor, int secondaryColor) {
        updatePrimaryColor(primaryColor);
        updateSecondaryColor(secondaryColor);
    }

    public void updatePrimaryColor(int primaryColor) {
        Log.d(TAG, "primaryColor: " + primaryColor);
        mHour1.setTextColor(primaryColor);
        mHour2.setTextColor(primaryColor);
    }

    public void updateSecondaryColor(int secondaryColor) {
        Log.d(TAG, "updateSecondaryColor: " + secondaryColor);
        mMinute1.setTextColor(secondaryColor);
        mMinute2.setTextColor(secondaryColor);
    }

    @Override
    public void updateClockBlendColor(int blendColor, int secondaryBlendColor, int blendAlpha,int secondaryBlendAlpha){
        // Without clock info there is no display type or color to apply, so nothing changes.
        if (mClockInfo == null) {
            return;
        }

        // The container is configured first, with AOD and full-AOD flags taken from the display
        // type, so the digit views below can be attached to it.
        ClockEffectUtils.setClockEffectsContainer(mBackgroundBlurContainer,
                getDimen(R.dimen.miui_eastern_art_c_clock_blur_radius), mClockInfo, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()));
        MiuiBlurUtils.chooseBackgroundBlurContainer(mHour1, mBackgroundBlurContainer);
        MiuiBlurUtils.chooseBackgroundBlurContainer(mHour2, mBackgroundBlurContainer);
        MiuiBlurUtils.chooseBackgroundBlurContainer(mMinute1, mBackgroundBlurContainer);
        MiuiBlurUtils.chooseBackgroundBlurContainer(mMinute2, mBackgroundBlurContainer);

        // The hour digits use the primary blend color, color and alpha, and the minute digits
        // below use the secondary set.
        ClockEffectUtils.setClockEffectsView(mHour1, mClockInfo, mTextDark, blendColor, mClockInfo.getPrimaryColor(), blendAlpha, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()),ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()));
        ClockEffectUtils.setClockEffectsView(mHour2, mClockInfo, mTextDark, blendColor, mClockInfo.getPrimaryColor(), blendAlpha, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()),ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()));
        ClockEffectUtils.setClockEffectsView(mMinute1, mClockInfo, mTextDark, secondaryBlendColor, mClockInfo.getSecondaryColor(), secondaryBlendAlpha, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()),ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()));
        ClockEffectUtils.setClockEffectsView(mMinute2, mClockInfo, mTextDark, secondaryBlendColor, mClockInfo.getSecondaryColor(), secondaryBlendAlpha, ClockStyleInfo.isAODType(mClockInfo.getDisplayType()),ClockStyleInfo.isFullAODType(mClockInfo.getDisplayType()));

    }

    @Override
    public void updateTime() {
        super.updateTime();
        // charAt(1) requires the returned string to hold at least two characters. The first
        // character goes to mHour1 and the second to mHour2, and the minutes are split the same
        // way.
        String hour = ClassicClockTimeUtils.getTimeString(getHourInt(m24HourFormat, mCalendar), true);
        mHour1.setText(Character.toString(hour.charAt(0)));
        mHour2.setText(Character.toString(hour.charAt(1)));

        String minute = ClassicClockTimeUtils.getTimeString(getMinuteInt(m24HourFormat, mCalendar), true);
        mMinute1.setText(Character.toString(minute.charAt(0)));
        mMinute2.setText(Character.toString(minute.charAt(1)));

        // This runs on every time update, so margins, size, typeface and colors are reapplied each
        // time the time changes.
        updateViewsLayoutParams();
    }

    @Override
    public int getMagazineColor() {
        if (mClockInfo != null) {
            // The original magazine color goes through blendColor with factor 0.6. Without clock
            // info the method returns -1.
            return ColorUtils.blendColor(mClockInfo.getOriginMagazineColor(), 0.6f);
        }
        return -1;
    }

    @Override
    public View getIClockView(ClockViewType type) {
        switch (type) {
            // Each digit slot maps to its own view, and any other type is resolved by the base
            // class.
            case HOUR1:return mHour1;
            case HOUR2:return mHour2;
            case MIN1:return mMinute1;
            case MIN2:return mMinute2;
            default: return super.getIClockView(type);
        }
    }
}
