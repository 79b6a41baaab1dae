/*
 * A frame layout that styles a horizontal clock-and-date block and plays a hue animation over its
 * gradient container. After inflation it keeps the gradient container. init() then finds the
 * clock, date and, for dual clocks, the second clock and date views. It gives them text
 * appearances chosen from the watch face type, the dual flag and the font group, and applies
 * padding and margins read from a styled layout resource. startAnimation keeps its animator so
 * that clearAnimationView can cancel it.
 */
package com.miui.aod.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.util.ShaderUtils;
import com.miui.keyguard.editor.utils.ViewUtil;

public class HorizontalClockView extends FrameLayout implements IAnimatable {

    /**
     * Set in onFinishInflate, not in init(), so startAnimation has its target even if init() is
     * never called; it is null when the layout lacks the container id.
     */
    public GradientLinearLayout mGradientLayout;
    protected TextView mClockHorizontal;
    protected TextView mClockHorizontalDual;
    protected TextView mDateView;
    protected TextView mDateDualView;

    /**
     * Holds the animator from the most recent startAnimation call, kept only so it can be
     * cancelled.
     */
    private Animator mHueAnimator;

    public HorizontalClockView(Context context) {
        super(context);
    }

    public HorizontalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGradientLayout = findViewById(R.id.gradient_clock_container);
    }

    /**
     * Must run after inflation because every view is looked up here. A compactFontGroup of 3
     * selects the compact styles. A watchFaceType of 2 picks one style set, and any other value
     * picks the other.
     */
    public void init(int watchFaceType, boolean isDualClock, int compactFontGroup) {
        boolean isCompactFontGroup = (compactFontGroup == 3);

        // divide dateStyleId & clockStyleId
        int dateStyleId;
        int clockStyleId;
        int clockLayoutStyleId;
        // For type 2 the dual flag does not change the layout style. For other types the compact
        // font group wins over dual, and dual wins over single; for example, a non-compact dual
        // clock takes the middle choice.
        if (watchFaceType == 2) {
            dateStyleId = 2131951676;
            clockStyleId = 2131951710;
            clockLayoutStyleId = isCompactFontGroup ? 2131951684 : 2131951686;
        } else {
            dateStyleId = isCompactFontGroup ? 2131951673 : 2131951672;
            clockStyleId = 2131951707;
            clockLayoutStyleId = isCompactFontGroup ? 2131951682 : isDualClock ? 2131951681 : 2131951680;
        }

        // The Extralight face is the default and type 4 swaps it for Light; the face is loaded
        // from assets on every call.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MiClock-Extralight.otf");
        if (watchFaceType == 4) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MiClock-Light.otf");
        }

        mClockHorizontal = findViewById(R.id.clock_horizontal);
        if (null != mClockHorizontal) {
            mClockHorizontal.setTextAppearance(clockStyleId);
            mClockHorizontal.setTypeface(typeface);
        }

        mDateView = findViewById(R.id.date_horizontal);
        ViewUtil.doIfNotNull(mDateView, view -> mDateView.setTextAppearance(dateStyleId));

        TextView dateHorizontal2 = findViewById(R.id.date_horizontal2);
        ViewUtil.doIfNotNull(dateHorizontal2, view -> view.setTextAppearance(dateStyleId));
        // The second dual date view is styled only when the clock is dual.
        if (isDualClock) {
            TextView dateDualContainer1 = findViewById(R.id.date_horizontal_dual2);
            if (null != dateDualContainer1) {
                dateDualContainer1.setTextAppearance(dateStyleId);
            }
        }

        // set margins
        TypedArray a = getContext().obtainStyledAttributes(clockLayoutStyleId, R.styleable.horizontalClock);
        int clockPaddingTop = (int) a.getDimension(0, 0);
        int dateMarginTop = (int) a.getDimension(2, 0);
        int dateMarginBottom = (int) a.getDimension(3, 0);
        a.recycle();

        ViewUtil.setMargins(mDateView, 0, dateMarginTop, 0, dateMarginBottom);
        if (isDualClock) {
            mClockHorizontalDual = findViewById(R.id.clock_horizontal_dual2);
            if (null != mClockHorizontalDual) {
                mClockHorizontalDual.setTextAppearance(clockStyleId);
                mClockHorizontalDual.setTypeface(typeface);

                // This reads the size after setTextAppearance, because that call resets it. Both
                // clocks then shrink to 80% so that two fit side by side; for example, 100px
                // becomes 80px.
                float clockTextSize = mClockHorizontal.getTextSize();
                clockTextSize *= 0.8f;
                mClockHorizontal.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockTextSize);
                mClockHorizontalDual.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockTextSize);
            }

            mDateDualView = findViewById(R.id.date_horizontal_dual);
            if (null != mDateDualView) {
                LinearLayout.LayoutParams dateLayoutParams =
                        (LinearLayout.LayoutParams) mDateDualView.getLayoutParams();
                // Compact fonts keep the view's current text style and only set a bottom margin.
                // Otherwise the date style is applied and the margins are left as they are. The
                // cast requires a LinearLayout parent.
                if (isCompactFontGroup) {
                    dateLayoutParams.setMargins(0, 0, 0, dateMarginBottom);
                } else {
                    mDateDualView.setTextAppearance(dateStyleId);
                }
                // Assigning the params again makes the margin change take effect.
                mDateDualView.setLayoutParams(dateLayoutParams);
            }
        }
        // The second date line takes only the bottom margin, with no top margin.
        ViewUtil.setMargins(dateHorizontal2, 0, 0, 0, dateMarginBottom);
        if (null != mClockHorizontal) {
            // This overwrites the left, right and bottom padding with 0, keeping only the styled
            // top padding.
            mClockHorizontal.setPadding(0, clockPaddingTop, 0, 0);
        }

        // The dual clock field is assigned only in dual mode, so a view kept from an earlier dual
        // init still receives this padding.
        if (null != mClockHorizontalDual) {
            mClockHorizontalDual.setPadding(0, clockPaddingTop, 0, 0);
        }

    }

    @Override
    public void startAnimation(AnimatorListenerAdapter listener) {
        // The returned animator is stored so that clearAnimationView can cancel it.
        mHueAnimator = ShaderUtils.hueAnimateIn(listener, new View[]{mGradientLayout});
    }

    @Override
    public void clearAnimationView() {
        // This does nothing before the first startAnimation. After cancelling, the reference is
        // kept.
        if (mHueAnimator != null) {
            mHueAnimator.cancel();
        }
    }

}
