/*
 * Vertical smart-cover clock that draws its own hour:minute text and upper-case date. update
 * stores the style and sizes the text for the given size. When that style changes color with time,
 * updateTime swaps a gradient overlay onto the wrapper layout. startAnimation runs a hue animation
 * on the same wrapper, and clearAnimationView cancels it.
 */
package com.miui.aod.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.resource.AodDrawables;
import com.miui.aod.resource.DrawableCache;
import com.miui.aod.util.ShaderUtils;
import com.miui.aod.widget.notification.NotificationContainer;
import com.miui.keyguard.editor.utils.ViewUtil;

import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

public class SmartCoverClockBView extends RotateHorizontalLinearLayout implements IAodClock, IAnimatable {
    public TextView mClockHorizontal;
    public TextView mDateView;

    private RotateHorizontalLinearLayout mRotateHorizontalLinearLayout;

    private StyleInfo mStyleInfo;

    protected Calendar mCal;

    private Animator mHueAnimator;

    private ImageView mNotificationView;
    private TextView mTimeView;


    public SmartCoverClockBView(Context context) {
        super(context);
    }

    public SmartCoverClockBView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overrides the parent's init hook so the children stack vertically.
     */
    @Override
    void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNotificationView = findViewById(R.id.notificationIcon);
        mDateView = findViewById(R.id.date);
        // mTimeView and mClockHorizontal point at the same view: updateTime writes its text and
        // update sets its size.
        mTimeView = mClockHorizontal = findViewById(R.id.time);
        ViewUtil.doIfNotNull(mNotificationView, imageView ->
                imageView.setImageDrawable(DrawableCache.getInstance(getContext()).getDrawable(2131234710)));
        ViewUtil.doIfNotNull(findViewById(R.id.notification_icon_list), view -> {
            // The cast assumes LinearLayout params; the icon list is aligned bottom-right.
            LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) ((View) view).getLayoutParams();
            l.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        });
        mRotateHorizontalLinearLayout = findViewById(R.id.wrapper);
        ViewUtil.doIfNotNull(findViewById(R.id.notification_container), notificationContainer ->
                ((NotificationContainer) notificationContainer).setGravity(Gravity.END));
    }

    @Override
    public void setV(boolean v) {
        super.setV(v);
        ViewUtil.doIfNotNull(mNotificationView, imageView ->
                imageView.setImageResource(v ? R.drawable.ic_music : R.drawable.ic_date));
    }

    @Override
    public void updateTime(boolean is24Format) {
        final TimeZone tzLocal = TimeZone.getDefault();
        long timeMillis = System.currentTimeMillis();
        mCal = Utils.refreshCalendar(mCal, tzLocal, timeMillis);
        int hour = mCal.get(Calendar.HOUR);
        // In 12-hour mode 13 becomes 1, 0 becomes 12 and 12 stays 12; in 24-hour mode the value is
        // used unchanged.
        if (!is24Format && hour > 12) {
            hour = hour - 12;
        }
        if (!is24Format && 0 == hour) {
            hour = 12;
        }

        // Copied into an effectively final local so the lambda can capture it.
        int finalHour = hour;
        ViewUtil.doIfNotNull(mTimeView, textView ->
                textView.setText(String.format("%d:%02d", finalHour, mCal.get(Calendar.MINUTE))));

        ViewUtil.doIfNotNull(mDateView, textView -> {
            String formatted = getContext().getResources().getString(2131886175);
            textView.setText(mCal.format(getContext(), formatted).toUpperCase());
        });
        if (mStyleInfo != null && mStyleInfo.isChangeColorAlongTime()) {
            Drawable oldDrawable = getGradientOverlayDrawable();
            setClockMask(0, AodDrawables.get24GradientDrawableRes());
            // Redraws only when a different drawable object is now installed, so ticks that return
            // the same overlay skip the invalidate.
            if (oldDrawable != getGradientOverlayDrawable()) {
                invalidate();
            }
        }
    }

    @Override
    public void setClockMask(int mainClockMaskRes, int gradientClockMaskRes) {
        // Only a positive gradient resource is applied and the main mask is ignored, so zero or
        // less leaves the current overlay in place.
        if (gradientClockMaskRes > 0) {
            Drawable gradientDrawable = AodDrawables.getDrawableForMask(getContext(), gradientClockMaskRes);
            setGradientOverlayDrawable(gradientDrawable);
        }
    }

    @Override
    public void update(StyleInfo styleInfo, int size) {
        mStyleInfo = styleInfo;
        // Size 4 uses 34dp text. Size 2 adds a 12dp top margin and the dimension text size, and
        // size 1 uses the dimension text size plus a dimension top margin. Any other size gets
        // only the dimension text size.
        if (size == 4) {
            ViewUtil.doIfNotNull(mClockHorizontal, textView -> textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dp2Px(34)));
        } else {
            if (size == 2) {
                // The casts assume margin-capable layout params on this view.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
                lp.topMargin = Utils.dp2Px(12);
            }
            ViewUtil.doIfNotNull(mClockHorizontal, textView ->
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.aod_smartcover_time_text_size)));
            if (size == 1) {
                LinearLayout.LayoutParams p = (LayoutParams) getLayoutParams();
                p.topMargin = getResources().getDimensionPixelSize(R.dimen.main_title_margin_top_smallcover);
            }
        }
    }

    @Override
    public void onInflateBatteryComplete() {
        View battery = findViewById(2131427452);
        ViewUtil.setVisibility(battery, View.GONE);
    }

    @Override
    public void setGradientOverlayDrawable(Drawable gradientOverlayDrawable) {
        // The overlay goes to the wrapper, not to this view, and is dropped if the wrapper was not
        // found.
        ViewUtil.doIfNotNull(mRotateHorizontalLinearLayout, rotateHorizontalLinearLayout ->
                rotateHorizontalLinearLayout.setGradientOverlayDrawable(gradientOverlayDrawable));
    }

    @Override
    public void startAnimation(AnimatorListenerAdapter animatorListener) {
        // The animator is stored only when the wrapper exists; mHueAnimator keeps the last one,
        // which clearAnimationView cancels.
        ViewUtil.doIfNotNull(mRotateHorizontalLinearLayout, rotateHorizontalLinearLayout ->
                mHueAnimator = ShaderUtils.hueAnimateIn(animatorListener, new View[]{rotateHorizontalLinearLayout}));
    }

    @Override
    public void clearAnimationView() {
        if (mHueAnimator != null) {
            mHueAnimator.cancel();
        }
    }
}
