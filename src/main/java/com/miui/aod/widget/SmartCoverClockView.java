/*
 * Shows the smart-cover clock: hour, minute and date text views, a split image and a
 * gradient-masked clock block. onFinishInflate caches the child views and loads two asset fonts.
 * update() then applies per-layout text styles, margins and the font chosen by the style info.
 * updateTime() refreshes the text and, for time-tinted styles, the gradient mask, which needs
 * update() to have stored mStyleInfo first.
 */
package com.miui.aod.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.SmartCoverStyleInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.resource.AodDrawables;
import com.miui.aod.resource.DrawableCache;
import com.miui.aod.util.ShaderUtils;
import com.miui.aod.widget.notification.NotificationContainer;
import com.miui.keyguard.editor.utils.ViewUtil;

import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

public class SmartCoverClockView extends GradientLinearLayout implements IAodClock, IAnimatable {
    private Calendar mCal;
    private Animator mHueAnimator;
    private TextView mClockHourView;
    private TextView mClockMinuteView;
    private TextView mDateView;
    /**
     * The child with id clock; setClockMask and the hue animation act on it, not on this view.
     */
    private GradientLinearLayout mGradientLinearLayout;
    private Typeface mTypefaceBebas;
    private Typeface mTypefaceMiClock;
    private SmartCoverStyleInfo mStyleInfo;

    public SmartCoverClockView(Context context) {
        super(context);
    }

    public SmartCoverClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartCoverClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mClockHourView = findViewById(R.id.hour);
        mClockMinuteView = findViewById(R.id.minute);
        mDateView = findViewById(R.id.date);
        // Both fonts are read from assets once here and reused by every update() call.
        mTypefaceBebas = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue-Book.otf");
        mTypefaceMiClock = Typeface.createFromAsset(getContext().getAssets(), "fonts/MiClock-Light.otf");
        ViewUtil.doIfNotNull(findViewById(R.id.split), (v) -> ((ImageView) v).setImageDrawable(DrawableCache.getInstance(getContext()).getDrawable(R.drawable.smart_cover_clock_split)));
        mGradientLinearLayout = findViewById(R.id.clock);
        ViewUtil.doIfNotNull((NotificationContainer) findViewById(R.id.notification), (v) -> v.setGravity(Gravity.END));
    }

    @Override
    public void updateTime(boolean is24Hour) {
        TimeZone tz = TimeZone.getDefault();
        // mCal is passed back to refreshCalendar on each call and replaced by its result, and the
        // zone is read from the device default every time.
        mCal = Utils.refreshCalendar(mCal, tz, System.currentTimeMillis());
        // miuix Calendar.HOUR is the hour of day.
        int hourOfDay = mCal.get(Calendar.HOUR);
        // In 12-hour mode, hours above 12 drop by 12 and midnight shows as 12: 13 gives 1, 0 gives
        // 12, and 12 stays 12. The value is padded to two digits, so 1 shows as 01.
        int hour = is24Hour ? hourOfDay : hourOfDay > 12 ? hourOfDay - 12 : (hourOfDay != 0) ? hourOfDay : 12;

        ViewUtil.doIfNotNull(mDateView, (v) ->{
            String pattern = getContext().getResources().getString(R.string.smart_cover_date_format);
            String date = mCal.format(getContext(), pattern).toUpperCase();
            // The date is upper-cased and set only when it differs from the shown text, so most
            // minute ticks leave the date view alone.
            if(!TextUtils.equals(v.getText(), date)) v.setText(date);
        });

        ViewUtil.doIfNotNull(mClockHourView, (v) -> v.setText(String.format("%02d", hour)));
        ViewUtil.doIfNotNull(mClockMinuteView, (v) -> v.setText(String.format("%02d", mCal.get(Calendar.MINUTE))));

        // Recoloring needs a style info from update() whose isChangeColorAlongTime() is true;
        // otherwise only the text changes.
        if(mStyleInfo == null || !mStyleInfo.isChangeColorAlongTime()) return;

        // The overlay is captured before and after setClockMask, and invalidate() runs only when
        // getGradientOverlayDrawable() returns a different object.
        Drawable old = getGradientOverlayDrawable();
        setClockMask(0, AodDrawables.get24GradientDrawableRes());
        if(old != getGradientOverlayDrawable()) invalidate();
    }

    @Override
    public void setClockMask(int clockColor, int clockMaskResId) {
        // clockColor is not read. A resource id of zero or below keeps the current mask, and a
        // positive id sets the mask drawable on the clock child.
        if(clockMaskResId > 0)
            ViewUtil.doIfNotNull(mGradientLinearLayout, (v) -> v.setGradientOverlayDrawable(AodDrawables.getDrawableForMask(getContext(), clockMaskResId)));
    }

    @Override
    public void update(StyleInfo styleInfo, int layoutType) {
        // Any StyleInfo other than SmartCoverStyleInfo throws ClassCastException here. The stored
        // value is read later by updateTime() and by the typeface lambdas below.
        mStyleInfo = (SmartCoverStyleInfo) styleInfo;

        int clockTextAppearance;
        int clockMinuteTextAppearance;
        int dateTextAppearance;
        // Layout type 2 picks the column styles, 4 the row styles with a column-style date, and
        // every other value the square styles.
        if (layoutType == 2) {
            clockTextAppearance = R.style.smartCoverClockColumnLayout;
            clockMinuteTextAppearance = R.style.smartCoverMinuteColumnLayout;
            dateTextAppearance = R.style.smartCoverDateColumnLayout;
        } else if (layoutType == 4) {
            clockTextAppearance = R.style.smartCoverClockRowLayout;
            clockMinuteTextAppearance = R.style.smartCoverMinuteRowLayout;
            ((LinearLayout.LayoutParams) getLayoutParams()).rightMargin = 0;
            dateTextAppearance = R.style.smartCoverDateColumnLayout;

            ViewUtil.doIfNotNull(mClockHourView, (v) -> v.setPadding(0, Utils.dp2Px(1), 0, 0));
        } else {
            clockTextAppearance = R.style.smartCoverClockSquareLayout;
            clockMinuteTextAppearance = R.style.smartCoverMinuteSquareLayout;
            dateTextAppearance = R.style.smartCoverDateSquareLayout;
        }

        // the minute style only supplies the minute view's top margin
        int clockMinuteMargin;
        TypedArray clockMinuteTa = getContext().obtainStyledAttributes(clockMinuteTextAppearance, R.styleable.verticalClock);
        // The dimension comes back as a float in pixels and the cast truncates it, so 12.7 becomes
        // 12; a missing attribute yields 0.
        clockMinuteMargin = (int) clockMinuteTa.getDimension(2, 0);
        clockMinuteTa.recycle();

        int finalClockTextAppearance = clockTextAppearance;
        ViewUtil.doIfNotNull(mClockHourView, (v) -> {
            v.setTextAppearance(finalClockTextAppearance);
            // Style 0 uses the Bebas font, and any other style value uses MiClock.
            v.setTypeface(mStyleInfo.getStyle() == 0 ? mTypefaceBebas : mTypefaceMiClock);
        });

        // Row layout centres the hour and moves the clock block down 2dp. Layout type 1 moves this
        // whole view down 32dp, and other types keep their margins.
        if(layoutType == 4) {
            ViewUtil.doIfNotNull(mClockHourView, (v) -> ((LinearLayout.LayoutParams) v.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL);
            ViewUtil.doIfNotNull(mGradientLinearLayout, (v) -> ((LinearLayout.LayoutParams) v.getLayoutParams()).topMargin = Utils.dp2Px(2));
        } else if(layoutType == 1){
            ((ViewGroup.MarginLayoutParams)getLayoutParams()).topMargin = Utils.dp2Px(32);
        }

        int finalClockMinuteMargin = clockMinuteMargin;
        ViewUtil.doIfNotNull(mClockMinuteView, (v) ->{
            // The minute view takes the hour's text appearance, so both digit groups share one
            // text style.
            v.setTextAppearance(finalClockTextAppearance);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
            if (layoutType == 4)
                lp.gravity = Gravity.CENTER_HORIZONTAL;
            // setMargins replaces all four margins, so any left, right or bottom margin from XML
            // becomes zero.
            lp.setMargins(0, finalClockMinuteMargin, 0, 0);
            v.setLayoutParams(lp);
            v.setTypeface(mStyleInfo.getStyle() == 0 ? mTypefaceBebas : mTypefaceMiClock);
        });

        int finalDateTextAppearance = dateTextAppearance;
        ViewUtil.doIfNotNull(mDateView, (v) ->{
            v.setTextAppearance(finalDateTextAppearance);
            v.setTypeface(Typeface.create("mipro-medium", Typeface.NORMAL));
            ((LinearLayout.LayoutParams) v.getLayoutParams()).topMargin = Utils.dp2Px(-1);
        });
    }

    @Override
    public void onInflateBatteryComplete() {
        // Hides the battery view with GONE once it is inflated, so it takes no layout space.
        ViewUtil.setVisibility(findViewById(R.id.battery), View.GONE);
    }

    @Override
    public void startAnimation(AnimatorListenerAdapter animatorListener) {
        // The returned animator replaces any earlier reference, so clearAnimationView() cancels
        // only the latest one.
        mHueAnimator = ShaderUtils.hueAnimateIn(animatorListener, new View[]{mGradientLinearLayout});
    }

    @Override
    public void clearAnimationView() {
        if (mHueAnimator != null) {
            mHueAnimator.cancel();
        }
    }
}
