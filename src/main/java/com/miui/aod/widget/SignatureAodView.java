/*
 * Renders a signature text block for the always-on display and places a date, time and city
 * container beside or below it. update() takes a TextStyleCategoryInfo, keeps it in
 * mTextStyleCategoryInfo, and sets font, spacing, orientation, padding, layout size and text
 * sizing from it and the layoutType code. onMeasure, set24GradientColor, startAnimation and the
 * changeTextViewLayout methods read that stored style later, so update must run first, and
 * onFinishInflate must run before update. A text size of -1 asks for auto-sizing; in layout types
 * 1, 3 and 5 the fitted size is written back to the style and reported through ITextSizeListener.
 */
package com.miui.aod.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LayoutDirection;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.TextStyleCategoryInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.IPreAodView;
import com.miui.aod.components.view.SquareVerticalTextView;
import com.miui.aod.components.view.VerticalTextView;
import com.miui.aod.resource.FontCache;
import com.miui.aod.util.ShaderUtils;
import com.miui.aod.util.SystemPropertiesUtils;
import com.miui.aod.util.ViewUtilsKt;
import com.miui.aod.util.WindowUtils;
import com.miui.keyguard.editor.utils.ViewUtil;

import java.util.Locale;

import miui.os.Build;

import miuix.view.animation.SineEaseInInterpolator;

public class SignatureAodView extends FrameLayout implements IPreAodView, IAnimatable {
    private SquareVerticalTextView mSignatureContent;
    private SignatureTimeAndNotificationView mDateTimeContainer;
    private ITextSizeListener mITextSizeListener;
    private TextStyleCategoryInfo mTextStyleCategoryInfo;
    private View mHorizontalClock;
    private View mDate;
    private View mDateDual;
    private View mCity;
    private View mCityDual;
    private View mDualContainer;
    /**
     * Kept so clearAnimationView can cancel the hue animation; it stays null until startAnimation
     * takes the non-emoji path.
     */
    private Animator mHueAnimator;
    /**
     * Pixel gap between the text and the date/time container. onMeasure adds it to the height, and
     * changeTextViewLayout uses it as the minimum gap from the rotated container.
     */
    private int mTimeMargin = 0;


    public SignatureAodView(Context context) {
        this(context, null);
    }

    public SignatureAodView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignatureAodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Resolved once at construction, not on each update.
        mTimeMargin = getContext().getResources().getDimensionPixelSize(R.dimen.aod_signature_style_time_content_spacing);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookups return null if the inflated layout lacks an id. The container and clock views
        // are null-checked or wrapped in doIfNotNull, but mSignatureContent is used directly
        // everywhere, so the layout must provide it.
        mSignatureContent = findViewById(R.id.signature_content);
        mDateTimeContainer = findViewById(R.id.date_time_container);
        mHorizontalClock = findViewById(R.id.horizontal_date_time_container);
        mDate = findViewById(R.id.date);
        mDateDual = findViewById(R.id.date_dual);
        mCity = findViewById(R.id.city);
        mCityDual = findViewById(R.id.city_dual);
        mDualContainer = findViewById(R.id.dual_container);
    }

    public SquareVerticalTextView getSignatureContent() {
        return mSignatureContent;
    }

    @Override
    public void update(StyleInfo styleInfo, int layoutType) {
        // Any other StyleInfo type is ignored, and the view keeps its previous configuration.
        if(!(styleInfo instanceof TextStyleCategoryInfo)){
            return;
        }
        mTextStyleCategoryInfo = (TextStyleCategoryInfo) styleInfo;
        boolean showCityAndTimezone = styleInfo.isDateAndTimeSwitchOn();
        // Layout type 2 hides the container with INVISIBLE rather than GONE, so it still takes
        // part in measurement. This method only hides it and never sets it visible again.
        if (!mTextStyleCategoryInfo.canShowExtraInfo() || layoutType == 2) {
            ViewUtil.setVisibility(mDateTimeContainer, View.INVISIBLE);
        }
        // All five clock, date and city views follow the single date-and-time switch.
        ViewUtil.setVisibility(mHorizontalClock, showCityAndTimezone ? View.VISIBLE : View.GONE);
        ViewUtil.setVisibility(mDate, showCityAndTimezone ? View.VISIBLE : View.GONE);
        ViewUtil.setVisibility(mCity, showCityAndTimezone ? View.VISIBLE : View.GONE);
        ViewUtil.setVisibility(mDateDual, showCityAndTimezone ? View.VISIBLE : View.GONE);
        ViewUtil.setVisibility(mCityDual, showCityAndTimezone ? View.VISIBLE : View.GONE);

        mSignatureContent.setVerticalMode(mTextStyleCategoryInfo.isVertical());
        // 给时间视图设置不同的布局
        ViewUtil.doIfNotNull(mDateTimeContainer, v -> v.setV(false));
        mSignatureContent.setIsSquare(true);
        mSignatureContent.setGravity(mTextStyleCategoryInfo.getPureGravity());  // 保持和年月日(city),时间,电量一致的对齐方式
        // The parent must supply margin layout params. This object is edited in place by the
        // layoutType switch below.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // A weight of zero or less uses the plain default typeface. Otherwise a variable-font
        // instance is fetched with a 'wght' axis setting; for example, weight 500 gives the
        // variation string "'wght'500".
        if (mTextStyleCategoryInfo.getFontWeight() <= 0) {
            mSignatureContent.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            // Non-international builds read the font path from a system property, falling back to
            // the given path; international builds always use Roboto.
            if (!Build.IS_INTERNATIONAL_BUILD) {
                String miFontPath = SystemPropertiesUtils.INSTANCE.get("ro.miui.ui.font.mi_font_path", "system/fonts/MiLanProVF.ttf");
                Typeface cachedTypeface = FontCache.getInstance().getTypeface(
                        miFontPath, "'wght'"+ mTextStyleCategoryInfo.getFontWeight());
                mSignatureContent.setTypeface(cachedTypeface);
            } else {
                Typeface cachedTypeface = FontCache.getInstance().getTypeface(
                        "system/fonts/Roboto-Regular.ttf", "'wght'"+ mTextStyleCategoryInfo.getFontWeight());
                mSignatureContent.setTypeface(cachedTypeface);
            }
        }
        // Float.MAX_VALUE 表示使用默认行间距
        mSignatureContent.setLineSpacing(0, mTextStyleCategoryInfo.getLineSpacing() == Float.MAX_VALUE
                ? getLineSpaceDefaultValue() : mTextStyleCategoryInfo.getLineSpacing());

        if (!mTextStyleCategoryInfo.isVertical()) {
            //水平 文字
            ViewUtil.doIfNotNull(mDateTimeContainer, v -> {
                v.setRotation(0);
                v.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
                // Anchors the container at the bottom of this frame with the text's horizontal
                // alignment; for example, LEFT becomes LEFT|BOTTOM. onMeasure reserves the extra
                // height it sits in.
                lp.gravity = mTextStyleCategoryInfo.getPureGravity() | Gravity.BOTTOM;
                v.setGravity(mTextStyleCategoryInfo.getPureGravity());
            });
            ViewUtil.doIfNotNull(mCity, v -> {
                if(v instanceof TextView)
                    ((TextView)v).setGravity(mTextStyleCategoryInfo.getPureGravity());
            });
            mSignatureContent.setPadding(0, 0, 0, 0);
            // 设置文字间距
            mSignatureContent.setLetterSpacing(mTextStyleCategoryInfo.getLetterSpacing());
            // With auto-size and a text format, the line limit comes straight from the format. In
            // every other case it is derived from the laid-out height.
            if (!(mTextStyleCategoryInfo.getTextSize() == -1f && mTextStyleCategoryInfo.getTextFormat() != null)) {
                addLayoutChangeListener();
            } else {
                mSignatureContent.setMaxLines(mTextStyleCategoryInfo.getTextFormat().lineCount);
                mSignatureContent.setEllipsize(TextUtils.TruncateAt.END);
            }
            // Keeps the dual-clock row aligned the same way as the text.
            if(mDualContainer != null && mDualContainer.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams dualLp = (LinearLayout.LayoutParams) mDualContainer.getLayoutParams();
                dualLp.gravity = mTextStyleCategoryInfo.getPureGravity();
            }
        } else {
            // 竖向文字
            ViewUtil.doIfNotNull(mDateTimeContainer, v -> {
                // In vertical mode the container spans the full width and is rotated 90 degrees,
                // so it runs alongside the columns. Its top margin is 15 raw pixels, not dp.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                params.gravity = Gravity.CENTER;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.topMargin = 15;
                v.setRotation(90);
                v.setGravity(Gravity.START);
            });
            // The vertical character gap is the style's letter spacing plus one.
            mSignatureContent.setCJKVerticalSpace(0, mTextStyleCategoryInfo.getLetterSpacing() + 1);
            // Padding is reserved on the side opposite the text's gravity, where the rotated info
            // sits; for example, RIGHT gravity pads the left. Gravity values other than these
            // three cases leave padding as the previous update set it.
            if (styleInfo.isDateAndTimeSwitchOn() || styleInfo.isBatterySwitchOn() || styleInfo.isNotificationSwitchOn()) {
                int horizontalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.aod_signature_style_date_time_horizontal_padding);
                switch (mTextStyleCategoryInfo.getPureGravity()) {
                    case Gravity.RIGHT:
                        mSignatureContent.setPadding(horizontalPadding, 0, 0, 0);
                        break;
                    case Gravity.CENTER_HORIZONTAL:
                        mSignatureContent.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                        break;
                    case Gravity.LEFT:
                        mSignatureContent.setPadding(0, 0, horizontalPadding, 0);
                        break;
                }
            } else {
                mSignatureContent.setPadding(0, 0, 0, 0);
            }
            if(mDualContainer != null && mDualContainer.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams dualLp = (LinearLayout.LayoutParams) mDualContainer.getLayoutParams();
                dualLp.gravity = Gravity.START;
            }
            ViewUtil.doIfNotNull(mHorizontalClock, v->{
                if(v.getLayoutParams() instanceof LinearLayout.LayoutParams){
                    LinearLayout.LayoutParams customLL = (LinearLayout.LayoutParams) v.getLayoutParams();
                    // Under a right-to-left locale the clock row gets a 15 px start margin.
                    // setLayoutParams is called so the changed margin triggers a new layout.
                    if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == LayoutDirection.RTL) {
                        customLL.setMarginStart(15);
                    } else {
                        customLL.setMarginStart(0);
                    }
                    v.setLayoutParams(customLL);
                }
            });
        }
        mSignatureContent.setDrawableMask(mTextStyleCategoryInfo.getClockMask(), 0);
        // Type 2 is a scaled-down preview placed in a small view. Types 1, 3 and 5 use the
        // centered size. Any other value leaves the width, height and margins untouched.
        switch (layoutType) {
            case 2: {
                int viewWidth = getContext().getResources().getDimensionPixelOffset(
                        R.dimen.aod_signature_style_in_center_view_width);
                int sidePadding = getContext().getResources().getDimensionPixelOffset(R.dimen.aod_signature_style_in_center_view_side_padding);
                // The side padding is added on both sides; for example, a view width of 300 and
                // side padding of 20 give a width of 340.
                layoutParams.width = sidePadding * 2 + viewWidth;
                layoutParams.height = getContext().getResources().getDimensionPixelOffset(
                        R.dimen.aod_signature_style_in_center_view_height);
                float scale = calculateScale(layoutParams, sidePadding);
                boolean isInAodNotification = mTextStyleCategoryInfo.isForAodNotification();
                if (isInAodNotification) {
                    calculateAndSetTranslationX(scale, viewWidth, layoutParams.width, sidePadding);
                } else {
                    // Centers the scaled view vertically in the small view. For example, a small
                    // height of 400, a height of 500 and a scale of 0.6 give a top margin of (400
                    // − 300) / 2 = 50.
                    layoutParams.topMargin = (int) ((Utils.getSmallViewHeight(getContext())
                            - layoutParams.height * scale) / 2);
                }

                setPadding(sidePadding, 0, sidePadding, 0);
                // A size of -1 auto-fits the text between 8 and MAX_TEXTSIZE dp in 1 dp steps. Any
                // other value is applied as a fixed dp size.
                if(mTextStyleCategoryInfo.getTextSize() == -1f) {
                     mSignatureContent.setAutoFormatText(true, mTextStyleCategoryInfo.getTextFormat());
                     mSignatureContent.setAutoSizeTextTypeUniformWithConfiguration(
                             8,
                             (int)TextStyleCategoryInfo.MAX_TEXTSIZE, 1, TypedValue.COMPLEX_UNIT_DIP);
                } else {
                    configFixSizeSignatureContent();
                }
                mSignatureContent.setScale(scale);
                // Trailing whitespace is stripped. Unlike the types 1, 3 and 5 branch, there is no
                // emptiness check here, so the content must be non-null.
                mSignatureContent.setText(mTextStyleCategoryInfo.getContent().replaceAll("\\s+$", ""));
            }
            break;
            case 1:
            case 3:
            case 5: {
                layoutParams.width = getContext().getResources().getDimensionPixelOffset(
                        R.dimen.aod_signature_style_in_center_view_width);
                layoutParams.height = getContext().getResources().getDimensionPixelOffset(
                        R.dimen.aod_signature_style_in_center_view_height);
                layoutParams.topMargin = Utils.dp2Px(20);
                // Auto-fits the text with a 15 dp floor. After the first layout, the fitted size
                // is frozen into the style as a fixed size.
                if (mTextStyleCategoryInfo.getTextSize() == -1f &&
                        mTextStyleCategoryInfo.getTextFormat() != null) {
                    mSignatureContent.setAutoFormatText(true, mTextStyleCategoryInfo.getTextFormat());
                    mSignatureContent.setAutoSizeTextTypeUniformWithConfiguration(
                            15,
                            (int)TextStyleCategoryInfo.MAX_TEXTSIZE, 1, TypedValue.COMPLEX_UNIT_DIP);
                   if (!TextUtils.isEmpty(mTextStyleCategoryInfo.getContent())) {
                        mSignatureContent.setText(mTextStyleCategoryInfo.getContent().replaceAll("\\s+$", ""));
                    }
                    mSignatureContent.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Removes itself before anything else, so the relayout caused by
                            // fixing the size does not run this again.
                            mSignatureContent.removeOnLayoutChangeListener(this);
                            // The text size in pixels is converted to dp and stored. This replaces
                            // -1, so the next update takes the fixed-size path. The listener
                            // receives the dp value truncated to an int.
                            mTextStyleCategoryInfo.setTextSize(Utils.px2Dp(
                                    (int) mSignatureContent.getTextSize()));
                            configFixSizeSignatureContent();
                            if(mITextSizeListener != null) {
                                mITextSizeListener.onTextSizeChanged((int)mTextStyleCategoryInfo.getTextSize());
                            }
                        }
                    });
                } else {
                    // With no text format to auto-fit against, a size of -1 falls back to 46 dp.
                    if (mTextStyleCategoryInfo.getTextSize() == -1f) {
                        mTextStyleCategoryInfo.setTextSize(46f);
                    }
                    configFixSizeSignatureContent();
                    if (!TextUtils.isEmpty(mTextStyleCategoryInfo.getContent())) {
                         mSignatureContent.setText(mTextStyleCategoryInfo.getContent().replaceAll("\\s+$", ""));
                    }

                    // Returning true lets every frame draw. The listener is removed only once the
                    // content rect differs from its initial value, so it retries on each pre-draw
                    // until the text has been measured.
                    ViewUtilsKt.doOnMiuiPreDraw(this, listener -> {
                        Rect textContentRect = mSignatureContent.getContentRect();
                        if (!textContentRect.equals(VerticalTextView.CONTENT_INITIAL_RECT)) {
                            String textString = mSignatureContent.getText().toString().trim();
                            if (!TextUtils.isEmpty(textString)) {
                                //if text exist
                                if (textContentRect.bottom == 0) {
                                    changeTextViewLayoutForZero(textContentRect);
                                } else {
                                    changeTextViewLayout(textContentRect);
                                }
                            } else {
                                changeTextViewLayoutForEmpty();
                            }
                            listener.removeListener();
                        }
                        return true;
                    });
                }
            }
            break;
        }

    }

    /**
     * 竖排文字使用较大的默认行间距
     */
    private float getLineSpaceDefaultValue() {
        return mTextStyleCategoryInfo.isVertical() ? 1.2f : 1;
    }

    /**
     * In notification mode the scale is the screen width minus both margins, over the screen
     * width; for example, (1080 − 80) / 1080 ≈ 0.926. Otherwise it is the small view's inner width
     * over this view's inner width; since the width includes the side padding twice, the divisor
     * is just the view width. For example, (240 − 40) / 400 = 0.5.
     */
    private float calculateScale(ViewGroup.MarginLayoutParams params, int sidePadding) {
        boolean isForAodNotification = mTextStyleCategoryInfo.isForAodNotification();
        if (isForAodNotification) {
            int padding = Utils.inLargeScreen(getContext()) ? getContext().getResources().getDimensionPixelSize(R.dimen.aod_window_notification_view_large_screen_start_end_margin) :
                    getContext().getResources().getDimensionPixelSize(R.dimen.aod_window_notification_view_small_screen_start_end_margin);
            return (float) (WindowUtils.INSTANCE.getWidthPixel(getContext()) - padding * 2) / WindowUtils.INSTANCE.getWidthPixel(getContext());
        } else {
            return ((float) Utils.getSmallViewWidth(getContext()) - sidePadding * 2) / (params.width - sidePadding * 2);
        }
    }

    /**
     * Switches the text to the stored dp size and turns off both auto-sizing and auto-formatting.
     */
    private void configFixSizeSignatureContent() {
        mSignatureContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextStyleCategoryInfo.getTextSize());
        mSignatureContent.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
        mSignatureContent.setAutoFormatText(false, null);
    }

    /**
     * The padding argument receives the unpadded view width from update. The shift is the half-gap
     * left by the scaled view, minus the part already covered by the layout width, minus the side
     * padding. For example, with a screen width of 1000, padding 400, scale 0.9, width 440 and
     * side padding 20: 320 − 280 − 20 = 20. Left-to-right layouts then shift 0, 40 or 20 for left,
     * right or center; right-to-left layouts mirror this with negative values.
     */
    private void calculateAndSetTranslationX(float scale, int padding, int width, int sidePadding) {
        int screenWidth;
        if (Utils.inLargeScreen(getContext())) {
            screenWidth = getResources().getDimensionPixelSize(R.dimen.aod_big_notifications_new_view_width);
        } else {
            screenWidth = WindowUtils.INSTANCE.getWidthPixel(getContext())
                    - getResources().getDimensionPixelSize(R.dimen.aod_status_bar_padding_horizontal) * 2 -
                    getResources().getDimensionPixelSize(R.dimen.aod_notification_view_cut_out_margin) * 2;
        }
        int needTranslationX = (int) ((screenWidth - padding * scale) / 2);
        // If the layout width already fills the screen width, nothing is subtracted.
        int cut = screenWidth <= width ? 0 : (screenWidth - width) / 2;
        needTranslationX -= cut;
        needTranslationX -= sidePadding;
        if (Utils.isLayoutRtl()) {
            if (mTextStyleCategoryInfo.isGravityLeft()) {
                setTranslationX(-needTranslationX * 2f);
            } else if (mTextStyleCategoryInfo.isGravityRight()) {
                setTranslationX(0);
            } else {
                setTranslationX(-needTranslationX);
            }

        } else {
            if (mTextStyleCategoryInfo.isGravityLeft()) {
                setTranslationX(0);
            } else if (mTextStyleCategoryInfo.isGravityRight()) {
                setTranslationX(needTranslationX * 2f);
            } else {
                setTranslationX(needTranslationX);
            }
        }
    }




    public void changeTextViewLayoutForEmpty() {
        // Positions the container when the text is empty. Rotated by 90 degrees, it moves half the
        // gap between text width and container height; for example, 600 and 100 give 250, negated
        // for LEFT and zeroed for gravities other than LEFT and RIGHT. Unrotated, it moves up by
        // half the text height plus its own height; for example, 400 and 60 give −260.
        if (mDateTimeContainer != null) {
            if (mDateTimeContainer.getRotation() == 90) {
                final int timeWidth = mDateTimeContainer.getMeasuredWidth();
                final int timeHeight = mDateTimeContainer.getMeasuredHeight();
                final int textWidth = mSignatureContent.getMeasuredWidth();
                // Both sizes being zero means the container has not been measured, so nothing
                // moves yet.
                if (timeWidth == 0 && timeHeight == 0) {
                    return;
                }
                float tx = textWidth / 2F - timeHeight / 2F;
                if (mTextStyleCategoryInfo.getPureGravity() == Gravity.LEFT) {
                    tx = -tx;
                } else if (mTextStyleCategoryInfo.getPureGravity() != Gravity.RIGHT) {
                    tx = 0;
                }
                mDateTimeContainer.setTranslationX(tx);
            } else {
                int ty = (0 - Math.max(0, mSignatureContent.getMeasuredHeight())) / 2 - Math.max(0, mDateTimeContainer.getMeasuredHeight());
                mDateTimeContainer.setTranslationY(ty);
            }
        }
    }
    public void changeTextViewLayoutForZero(Rect textContentRect) {
        // Only the rotated container is adjusted, and integer division is used on the text width.
        // For example, with a width of 600 and a height of 100: LEFT moves 200 if the content
        // reaches past the middle, RIGHT moves −200 if it starts before the middle, and other
        // gravities always move −200. Otherwise the previous translation is kept.
        if (mDateTimeContainer != null && mDateTimeContainer.getRotation() == 90) {
            final int textWidth = mSignatureContent.getWidth();
            final int timeHeight = mDateTimeContainer.getMeasuredHeight();
            if (mTextStyleCategoryInfo.getPureGravity() == Gravity.LEFT) {
                if (textContentRect.right > textWidth / 2){
                    float tx = textWidth / 2 - timeHeight;
                    mDateTimeContainer.setTranslationX(tx);
                }
            } else if (mTextStyleCategoryInfo.getPureGravity() == Gravity.RIGHT) {
                if (textContentRect.left < textWidth / 2){
                     float tx = timeHeight - textWidth / 2;
                    mDateTimeContainer.setTranslationX(tx);
                }
            } else {
                float tx = timeHeight - textWidth / 2;
                mDateTimeContainer.setTranslationX(tx);

            }
        }
    }

    public void changeTextViewLayout(Rect textContentRect) {
        if (mDateTimeContainer != null) {
            if (mDateTimeContainer.getRotation() == 90) {
                final int timeWidth = mDateTimeContainer.getMeasuredWidth();
                final int timeHeight = mDateTimeContainer.getMeasuredHeight();
                final int textWidth = mSignatureContent.getMeasuredWidth();
                if (timeWidth == 0 && timeHeight == 0) {
                    return;
                }
                // Starts from the half-gap between text width and container height, as the empty
                // case does.
                float tx = textWidth / 2F - timeHeight / 2F;
                if (textContentRect.bottom != 0) {
                    // 重新计算tx
                    if (mTextStyleCategoryInfo.getPureGravity() == Gravity.LEFT) {
                        // For LEFT, any free space right of the content beyond the margin pulls
                        // the container back. For example, a width of 600, height 100, right edge
                        // 300 and margin 20 give a delta of 180, so 250 becomes 70.
                        int delta = textWidth - timeHeight - textContentRect.right - mTimeMargin;
                        if (delta > 0)
                            tx -= delta;
                    } else {
                        tx = -tx;
                        // For other gravities, the start is −250, and free space left of the
                        // content (left 300 gives 180) brings it to −70.
                        int delta = textContentRect.left - timeHeight - mTimeMargin;
                        if (delta > 0)
                            tx += delta;
                    }
                } else {
                    if (mTextStyleCategoryInfo.getPureGravity() != Gravity.LEFT) {
                        tx = -tx;
                    }
                }
                mDateTimeContainer.setTranslationX(tx);
            } else {
                // Moves the container up by half the unused height; for example, a text height of
                // 400 with content from 0 to 250 gives a shift of −75.
                int ty = (mSignatureContent.getMeasuredHeight() + textContentRect.top - textContentRect.bottom) / 2;
                mDateTimeContainer.setTranslationY(-ty);
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Before update or in vertical mode, the default measurement stands. Horizontal text gets
        // extra height for the bottom-anchored container and the gap; for example, 300 + 60 + 20 =
        // 380.
        if (mTextStyleCategoryInfo == null || mTextStyleCategoryInfo.isVertical()) {
            return;
        }
        int heightAddExtra = 0;
        if (mDateTimeContainer != null) {
            heightAddExtra = mDateTimeContainer.getMeasuredHeight();
        }
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + heightAddExtra + mTimeMargin);
    }

    public String getShowContent() {
        return mSignatureContent.getShowText();
    }

    public VerticalTextView.TextFormat getShowTextFormat() {
        return mSignatureContent.getTextFormat();
    }

    public void set24GradientColor(int color) {
        // Only styles that change color with time react. An unchanged color causes no invalidate.
        if (mTextStyleCategoryInfo != null && mTextStyleCategoryInfo.isChangeColorAlongTime() &&
                color != mSignatureContent.getDrawableMask()) {
            mSignatureContent.setDrawableMask(color, 0);
            mSignatureContent.invalidate();
        }
    }

    @Override
    public void startAnimation(AnimatorListenerAdapter animatorListener) {
        // time
        ViewUtil.doIfNotNull(mDateTimeContainer, v->{
            v.setAlpha(0);
            ObjectAnimator timeAnimator = ObjectAnimator.ofFloat(v, "alpha", 0, 1)
                    .setDuration(2000L);
            timeAnimator.setInterpolator(new SineEaseInInterpolator());
            timeAnimator.start();
        });

        // mask
        if (!hasEmoji()) {
            // This path requires update to have run, since the stored style is read without a null
            // check. Start and end events are passed on to the caller's listener, and the mask is
            // set again once the hue animation ends.
            mSignatureContent.setDrawableMask(mTextStyleCategoryInfo.getClockMask());
            mHueAnimator =  ShaderUtils.hueAnimateIn(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if(animatorListener != null)
                        animatorListener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(animatorListener != null)
                        animatorListener.onAnimationEnd(animation);
                    mSignatureContent.setDrawableMask(mTextStyleCategoryInfo.getClockMask(), 0);
                }
            }, mSignatureContent);
        } else {
            // 有emoji时只做alpha过渡
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                    mSignatureContent, "alpha", 0f, 1f);
            // Here the caller's listener is attached directly to the 1.5 s fade. mHueAnimator is
            // not set, so clearAnimationView cannot cancel this fade.
            objectAnimator.setDuration(1500);
            if (animatorListener != null)
                objectAnimator.addListener(animatorListener);
            objectAnimator.start();
        }
    }

    private boolean hasEmoji() {
        String showContent = getShowContent();
        int offset = 0;
        // Walks the text by code point so that a surrogate pair is tested as one character;
        // charCount advances by 2 for such pairs. Empty text returns false.
        while (offset < showContent.length()) {
            int codePoint = Character.codePointAt(showContent, offset);
            if (Utils.isEmojiCharacter(codePoint))
                return true;
            offset += Character.charCount(codePoint);
        }
        return false;
    }

    @Override
    public void clearAnimationView() {
        // Cancels only the hue animation; the alpha fades are not tracked.
        if (mHueAnimator != null)
            mHueAnimator.cancel();
    }

    /**
     * The listener is called only from the auto-size path of layout types 1, 3 and 5.
     */
    public void setTextSizeChangedListener(ITextSizeListener listener) {
        mITextSizeListener = listener;
    }
    public void addLayoutChangeListener() {
        // Each call adds a new listener. It stays attached until a layout reports a positive line
        // height, then caps the text at whole lines; for example, a height of 500 and a line
        // height of 60 give 8 lines.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                int textLineHeight = mSignatureContent.getLineHeight();
                if (textLineHeight > 0) {
                    int maxLine = mSignatureContent.getHeight() / textLineHeight;
                    mSignatureContent.setMaxLines(maxLine);
                    mSignatureContent.setEllipsize(TextUtils.TruncateAt.END);
                    removeOnLayoutChangeListener(this);
                }
            }
        });
    }
    /**
     * Receives the fitted text size in dp, truncated to an int.
     */
    public interface ITextSizeListener {
        void onTextSizeChanged(int textSize);
    }
}
