/*
 * Vertical clock with hour and minute on separate lines, whose text styles, font and spacing are
 * chosen by a size code, plus a hue animation over a gradient child layout. onFinishInflate caches
 * that layout, startAnimation hands it to ShaderUtils.hueAnimateIn and keeps the returned
 * animator, and clearAnimationView cancels it.
 */
package com.miui.aod.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.util.ShaderUtils;

public class VerticalClockView extends FrameLayout implements IAnimatable {
    /**
     * Found in onFinishInflate, so startAnimation depends on inflation having finished.
     */
    public GradientLinearLayout mGradientLayout;
    /**
     * Held only so clearAnimationView can cancel the animation that is running.
     */
    private Animator mHueAnimator;

    public VerticalClockView(Context context) {
        super(context);
    }

    public VerticalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mGradientLayout = findViewById(R.id.action_layout);
    }

    public void setSize(int size, boolean isHoliday) {

        int timeStyleId;
        int dateStyleId;
        int sizeStyleId;
        // Sizes SMALL and THUMBNAIL share the date style; any other size falls back to the third set.
        if (size == CategoryConstants.SMALL) {
            timeStyleId = 2131951712;
            dateStyleId = 2131951676;
            sizeStyleId = 2131951701;
        } else if(size == CategoryConstants.THUMBNAIL){
            timeStyleId = 2131951715;
            dateStyleId = 2131951676;
            sizeStyleId = 2131951702;
        }else {
            timeStyleId = 2131951716;
            dateStyleId = 2131951679;
            sizeStyleId = 2131951699;
        }

        // Size THUMBNAIL swaps in the light font, and every other size keeps the extra-light one.
        Typeface typefaces = Typeface.createFromAsset(getContext().getAssets(), "fonts/MiClockMono-Extralight.otf");
        if(size == CategoryConstants.THUMBNAIL) {
            typefaces = Typeface.createFromAsset(getContext().getAssets(), "fonts/MiClockMono-Light.otf");
        }
        // Spacing comes from the size style: index 0 is the hour's top gap, 2 the minute's top
        // margin and 4 the bottom margin shared by the date, holiday and lunar lines. Missing
        // entries give 0.
        TypedArray typed = getContext().obtainStyledAttributes(sizeStyleId, R.styleable.verticalClock);
        int hour_margin_top = (int)typed.getDimension(0, 0);
        int minute_margin_top = (int)typed.getDimension(2, 0);
        int date_margin_bottom = (int)typed.getDimension(4, 0);
        // The array is recycled once the three values are copied out, before any view is touched.
        typed.recycle();

        TextView hour = findViewById(R.id.hour);
        TextView minute = findViewById(R.id.minute);
        // Each view is optional in the layout, so a missing view is skipped rather than styled.
        if (hour != null) {
            hour.setTextAppearance(timeStyleId);
            hour.setTypeface(typefaces);
            // The hour's gap is applied as top padding, while the minute's gap is applied as a
            // layout margin.
            hour.setPadding(0, hour_margin_top, 0, 0);
        }
        if (minute != null) {
            minute.setTextAppearance(timeStyleId);
            minute.setTypeface(typefaces);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) minute.getLayoutParams();
            params.setMargins(0, minute_margin_top, 0, 0);
            minute.setLayoutParams(params);
        }
        TextView dateView = findViewById(R.id.date);
        if (dateView != null) {
            dateView.setTypeface(typefaces);
            dateView.setTextAppearance(dateStyleId);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dateView.getLayoutParams();
            params.setMargins(0, 0, 0, date_margin_bottom);
            dateView.setLayoutParams(params);
        }
        // The holiday line is styled only when isHoliday is true, so its look is left unchanged on
        // other days.
        if(isHoliday){
            TextView holiday = findViewById(R.id.date_holiday);
            if (holiday != null) {
                holiday.setTypeface(typefaces);
                holiday.setTextAppearance(dateStyleId);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holiday.getLayoutParams();
                params.setMargins(0, 0, 0, date_margin_bottom);
                holiday.setLayoutParams(params);
            }
        }

        TextView lunarView = findViewById(R.id.date_lunar);
        if (lunarView != null) {
            lunarView.setTypeface(typefaces);
            lunarView.setTextAppearance(dateStyleId);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lunarView.getLayoutParams();
            params.setMargins(0, 0, 0, date_margin_bottom);
            lunarView.setLayoutParams(params);
        }
    }

    @Override
    public void startAnimation(AnimatorListenerAdapter listener) {
        // Each call replaces the stored animator, so clearAnimationView only cancels the most
        // recent one.
        mHueAnimator = ShaderUtils.hueAnimateIn(listener, mGradientLayout);
    }

    @Override
    public void clearAnimationView() {
        // This does nothing if startAnimation never ran; a cancelled animator stays stored.
        if (mHueAnimator != null) {
            mHueAnimator.cancel();
        }
    }
}
