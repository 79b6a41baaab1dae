/*
 * Draws text either as a normal horizontal TextView or in vertical columns, one character cluster
 * at a time, with VerticalStaticLayout deciding which characters fall in each column and how many
 * columns are shown. Measuring, auto-sizing and format matching all rebuild mVerticalStaticLayout,
 * and onDraw, getShowText, getTextFormat and initDrawMask read it afterwards, so the layout built
 * last is the one drawn. Vertical auto-size binary-searches a list of pixel sizes for the largest
 * one whose columns all fit. It can then walk down to reproduce a target TextFormat (line count
 * plus line ends). A content rect worked out just before the first draw bounds an optional mask
 * drawable or shader, which is applied inside an offscreen layer.
 */
package com.miui.aod.components.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.icu.text.BreakIterator;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.miui.aod.Utils;
import com.miui.aod.resource.AodDrawables;
import com.miui.aod.util.FrameworkReflectUtils;
import com.miui.aod.util.ShaderUtils;
import com.miui.aod.util.ViewUtilsKt;
import com.miui.aod.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VerticalTextView extends AppCompatTextView {

    private static final String TAG = VerticalTextView.class.getName();
    /**
     * Reflective TextView methods, keyed by name only and shared by every instance; a
     * ConcurrentHashMap because the map is static.
     */
    private static final Map<String, Method> sTextViewMethodByNameCache = new ConcurrentHashMap<>();

    /**
     * Marker for "no area computed yet": left and top start at Integer.MAX_VALUE and right and
     * bottom at 0, so min/max accumulation can only shrink or grow them. initMaskDrawable compares
     * mContentRect with it to spot an area that was never filled.
     */
    public static final Rect CONTENT_INITIAL_RECT = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, 0,
            0);

    private VerticalStaticLayout mVerticalStaticLayout;

    /**
     * Appended in vertical mode where text is cut off; it is the vertical presentation form of the
     * ellipsis, so it reads correctly in a column.
     */
    private final char mEllipsisHint = '\ufe19';
    private float mCJKspacingAdd = 0;
    private float mCJKspacingMult = 1;
    /**
     * Starts true, so onMeasure and onDraw take the vertical paths until setVerticalMode(false) is
     * called.
     */
    private boolean mIsVerticalMode = true;
    /**
     * -1 means no mask; initMaskDrawable returns at once for it.
     */
    @DrawableRes
    private int mDrawableMask = -1;
    private Drawable mMaskDrawable;
    /**
     * Set by the auto-size configuration and cleared by the two-argument setTextSize, so a size
     * set by hand stops later layouts from re-fitting.
     */
    private boolean mNeedsAutoSizeText = false;
    /**
     * Ascending candidate sizes in px; horizontal format matching in onLayout replaces it with
     * 0..n, where each index equals its size.
     */
    private int[] mAutoSizeTextSizesInPx;
    private boolean mNeedsAutoFormatText = false;
    /**
     * Target line layout that format matching tries to reproduce at the largest size it can.
     */
    private TextFormat mTextFormat;
    // reuse
    private TextPaint mTempTextPaint;
    /**
     * Filled by initDimentionsOnMeasure and handed to setMeasuredDimension in vertical mode.
     */
    private float mTMeasuredWidth;
    private float mTMeasuredHeight;
    /**
     * -1 is the "no scaling" value that onDraw checks before it adds the scale layer.
     */
    private float mScale = -1;
    /**
     * Area the text actually covers, in view coordinates; it serves as the mask drawable bounds
     * and as the area passed to the shader.
     */
    private final Rect mContentRect = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
    /**
     * 0 tints the text paint, 1 overlays a mask drawable; the one-argument setDrawableMask picks
     * 1.
     */
    private int mShaderMode = 0;

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public VerticalTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs once, just before the first draw when size and layout are known, and fills the
        // content rect, then unregisters itself.
        ViewUtilsKt.doOnMiuiPreDraw(this, listener -> {
            mContentRect.set(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
            initDrawMask(mContentRect);
            listener.removeListener();
            return true;
        });
        FrameworkReflectUtils.setUseBoundsForWidthCompat(this, false);
    }

    public Rect getContentRect() {
        return mContentRect;
    }

    /**
     * Fills the given rect in place with the area covered by text and returns that same object.
     * Horizontal mode reads the TextView Layout; vertical mode derives the area from gravity and
     * the VerticalStaticLayout column widths and heights.
     */
    public Rect initDrawMask(@NonNull Rect drawMaskRect) {
        // Reset first, because the loops below only shrink left and grow right and bottom with
        // min/max, so stale bounds from an earlier call would survive otherwise.
        drawMaskRect.set(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
        if (!mIsVerticalMode) {
            Layout layout = getLayout();
            if (layout == null) {
                // With no layout yet, the whole view is the fallback, and a listener is registered
                // to recompute into this same rect object once layout happens.
                drawMaskRect.set(0, 0, getWidth(), getHeight());
                if (mOnLayoutChangeListener == null) {
                    // no layout yet, so compute the rect again once the view has been laid out.
                    mOnLayoutChangeListener = new MaskInitLayoutChangeListener(this);
                }
                mOnLayoutChangeListener.setRect(drawMaskRect);
                addOnLayoutChangeListener(mOnLayoutChangeListener);
                invalidate();// need to call draw to update status.
                return drawMaskRect;
            }

            Rect lineBounds = new Rect();
            getLineBounds(0, lineBounds);
            // The top comes from the first line's bounds; the bottom adds the last line's bottom
            // but is capped at the measured height.
            drawMaskRect.top = lineBounds.top;
            drawMaskRect.bottom = Math.min(drawMaskRect.top + layout.getLineBottom(layout.getLineCount() - 1),
                    getMeasuredHeight());
            // Takes the union of each line's paragraph extent; the swap keeps left no greater than
            // right when a paragraph reports them reversed.
            for (int k = 0; k < layout.getLineCount(); k++) {
                float lineWidthStart = layout.getParagraphLeft(k);
                float lineWidthEnd = layout.getParagraphRight(k);
                if (lineWidthStart > lineWidthEnd) {
                    float temp = lineWidthStart;
                    lineWidthStart = lineWidthEnd;
                    lineWidthEnd = temp;
                }
                drawMaskRect.left = Math.min((int) Math.floor(lineWidthStart), drawMaskRect.left);
                drawMaskRect.right = Math.max((int) Math.ceil(lineWidthEnd), drawMaskRect.right);
            }
            Log.d(TAG, "hrect " + drawMaskRect);
        } else {
            if (mVerticalStaticLayout == null) {
                // Without a vertical layout the rect keeps its marker values.
                return drawMaskRect;
            }

            // Total width of the shown columns only, not of every column the text would need.
            float measuredTextWidth = mVerticalStaticLayout.getWidth(mVerticalStaticLayout.getShowedLineCount());
            drawMaskRect.top = getPaddingTop();

            // The right edge follows horizontal gravity. Example for centre: width 200, padding 10
            // and 10, text width 60 gives right = ceil((200 + 10 - 10 + 60) / 2) = 130 and left =
            // 70.
            if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                float paddingRight = getPaddingRight();
                drawMaskRect.right = (int) Math.ceil(getWidth() - paddingRight);
            } else if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                drawMaskRect.right = (int) Math.ceil(getPaddingLeft() + measuredTextWidth);
            } else if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                drawMaskRect.right = (int) Math.ceil(
                        (getWidth() + getPaddingLeft() - getPaddingRight() + measuredTextWidth) / 2);
            }
            // The left edge is the right edge minus the text width, clamped at 0; when no gravity
            // case matches, right stays 0 and left becomes 0.
            drawMaskRect.left = (int) Math.max(drawMaskRect.right - measuredTextWidth, 0);

            // the tallest shown line decides the bottom
            for (int i = 0; i < mVerticalStaticLayout.getShowedLineCount(); i++) {
                float height = mVerticalStaticLayout.getHeight(i);
                // Column heights are measured from the content top, so the tallest one is offset
                // by the top padding on the next line.
                drawMaskRect.bottom = Math.max((int) Math.ceil(height), drawMaskRect.bottom);
            }
            drawMaskRect.bottom = drawMaskRect.bottom + drawMaskRect.top;
            Log.d(TAG, "vrect " + drawMaskRect);
        }
        return drawMaskRect;
    }

    public boolean isNeedsAutoFormatText() {
        // Format matching is active only when it is switched on and a target is set.
        return mNeedsAutoFormatText && mTextFormat != null;
    }

    public void setAutoFormatText(boolean format, TextFormat textFormat) {
        mNeedsAutoFormatText = format;
        mTextFormat = textFormat;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setAutoSizeTextTypeUniformWithConfiguration(int autoSizeMinTextSize, int autoSizeMaxTextSize,
                                                            int autoSizeStepGranularity, int unit) throws IllegalArgumentException {
        // Horizontal mode hands auto-size to AppCompat; the flag is still set, but
        // autoJustTextSize only runs from onLayout in vertical mode.
        if (!isVerticalMode()) {
            mNeedsAutoSizeText = true;
            super.setAutoSizeTextTypeUniformWithConfiguration(autoSizeMinTextSize, autoSizeMaxTextSize, autoSizeStepGranularity, unit);
            return;
        }

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final float autoSizeMinTextSizeInPx =
                TypedValue.applyDimension(unit, autoSizeMinTextSize, displayMetrics);
        final float autoSizeMaxTextSizeInPx =
                TypedValue.applyDimension(unit, autoSizeMaxTextSize, displayMetrics);
        final float autoSizeStepGranularityInPx =
                TypedValue.applyDimension(unit, autoSizeStepGranularity, displayMetrics);

        // Calculate the sizes set based on minimum size, maximum size and step size.
        int autoSizeTextSetSizeInPxArray =
                (int)
                        Math.floor(
                                (autoSizeMaxTextSizeInPx - autoSizeMinTextSizeInPx) / autoSizeStepGranularityInPx)
                        + 1;
        // Example in px: min 10, max 20, step 3 gives floor(10 / 3) + 1 = 4 sizes, 10, 13, 16 and
        // 19; the max is included only when the range divides evenly by the step.
        final int[] autoSizeTextSizeInPx = new int[autoSizeTextSetSizeInPxArray];
        for (int i = 0; i < autoSizeTextSizeInPx.length; i++) {
            // Round the sizes to be tested, as only integer font sizes are kept.
            autoSizeTextSizeInPx[i] =
                    Math.round(i * autoSizeStepGranularityInPx + autoSizeMinTextSizeInPx);
        }
        mNeedsAutoSizeText = true;
        mAutoSizeTextSizesInPx = autoSizeTextSizeInPx;
        // Fits at once, but this does nothing until the view has a measured size; onLayout repeats
        // it.
        autoJustTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Vertical text is re-fitted on every layout because the available size may have changed.
        if (isVerticalMode()) {
            autoJustTextSize();
        }

        if (!isVerticalMode() && isNeedsAutoFormatText()) {
            TextFormat textFormat = getTextFormat();
            // compareTo <= 0 means the current layout has fewer lines or later breaks than the
            // target, or matches it. When it is strictly looser, the text grows by 1px;
            // setTextSize asks for a new layout, so the next onLayout compares again. Equal leaves
            // the size alone.
            if (textFormat.compareTo(mTextFormat) <= 0) {
                if (textFormat.compareTo(mTextFormat) < 0) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() + 1);
                }
                return;
            }
            // make new sizes
            int tmpSize = (int) Math.ceil(getTextSize()) + 1;
            mAutoSizeTextSizesInPx = new int[tmpSize];
            for (int i = 0; i < mAutoSizeTextSizesInPx.length; i++) {
                mAutoSizeTextSizesInPx[i] = i;
            }
            tmpSize = autoJustTextFormat(mAutoSizeTextSizesInPx.length - 1, 0);
            // Clamped because autoJustTextFormat can return one past its start index, or -1 when
            // it walks past 0.
            tmpSize = Math.min(tmpSize, mAutoSizeTextSizesInPx.length - 1);
            tmpSize = Math.max(tmpSize, 0);
            // Rebuilds the layout at the chosen size, then setTextSize records that size on the
            // view.
            fitForTextFormat(mAutoSizeTextSizesInPx[tmpSize]);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mAutoSizeTextSizesInPx[tmpSize]);
        }
    }

    private void autoJustTextSize() {
        if (!mNeedsAutoSizeText) {
            return;
        }

        // Needs candidate sizes and a measured size; before the first measure it returns without
        // changing anything.
        if (mAutoSizeTextSizesInPx.length <= 0 || (getMeasuredWidth() <= 0) || (getMeasuredHeight() <= 0)) {
            return;
        }

        int right = mAutoSizeTextSizesInPx.length - 1;
        int left = 0;
        int mid = 0;
        int lastgood = 0;
        // Room inside the total and extended padding; with none left there is nothing to fit.
        RectF availableSpaceRect = new RectF(0, 0,
                getMeasuredWidth() - getTotalPaddingLeft() - getTotalPaddingRight(),
                getMeasuredHeight() - getExtendedPaddingBottom() - getExtendedPaddingTop());

        if (availableSpaceRect.right <= 0 || availableSpaceRect.bottom <= 0) {
            return;
        }

        // Binary search to find the largest font size which can still fit within the TextView.
        while (left <= right) {
            // Example with sizes [10, 13, 16, 19] where 16 fits and 19 does not: mid 1 fits and
            // left becomes 2; mid 2 fits, lastgood becomes 2 and left 3; mid 3 fails, lastgood
            // stays 2 and right becomes 2, so size 16 wins. When no size fits, lastgood ends at
            // -1.
            mid = (left + right) / 2;
            if (suggestedSizeFitsInSpace(mAutoSizeTextSizesInPx[mid], availableSpaceRect)) {
                lastgood = left;
                left = mid + 1;
            } else {
                lastgood = mid - 1;
                right = lastgood;
            }
        }
        // Adjust the found size so the text matches the requested format
        lastgood = Math.max(0, Math.min(autoJustTextFormat(lastgood, 0), lastgood));

        // When the size is unchanged, the search left mVerticalStaticLayout built with the scratch
        // paint at the last probed size, so the else branch rebuilds it with the real paint.
        if (lastgood < mAutoSizeTextSizesInPx.length
                && getTextSize() != mAutoSizeTextSizesInPx[lastgood]) {
            // applyDimension with COMPLEX_UNIT_PX returns the value unchanged; setRawTextSize is
            // used instead of setTextSize so mNeedsAutoSizeText is not cleared.
            setRawTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX,
                    mAutoSizeTextSizesInPx[lastgood],
                    getContext().getResources().getDisplayMetrics()));
        } else {
            reMeasureText(getMeasuredWidth(), getMeasuredHeight());
        }

        mNeedsAutoSizeText = true;
    }

    /**
     * Walks down from index 't' to 'fposition' and returns the first index whose size gives exactly the
     * requested format, or the index above the first one that exceeds it.
     */
    private int autoJustTextFormat(int t, int fposition) {
        if (!isNeedsAutoFormatText() || mTextFormat == null) {
            // With matching off, the index found by the size search is used as is.
            return t;
        }
        // fit < 0 means the trial wraps more than the target, so a smaller size is tried; 0 is an
        // exact match. fit > 0 is looser, so the index one above, which wrapped too much, is
        // returned. Example: at 20 fit < 0 gives t = 19, and at 19 fit > 0 gives t = 20. If every
        // index wraps too much, the result is fposition - 1.
        while (t >= fposition) {
            int fit = fitForTextFormat(mAutoSizeTextSizesInPx[t]);
            if (fit < 0) {
                t--;
            } else {// return first fit
                if (fit == 0) {
                    break;
                }
                t++;// get larger
                break;
            }
        }
        return t;
    }

    /**
     * Changes the paint directly and rebuilds the vertical layout at once, so onDraw sees the new
     * size even before the next measure.
     */
    private void setRawTextSize(float suggestedSizeInPx) {
        if (suggestedSizeInPx != getPaint().getTextSize()) {
            getPaint().setTextSize(suggestedSizeInPx);
            // During a layout pass, forceLayout only marks this view for the next pass; outside
            // one, requestLayout schedules a new pass.
            boolean requestLayout = isInLayout();
            reMeasureText(getMeasuredWidth(), getMeasuredHeight());
            if (!requestLayout) {
                requestLayout();
            } else {
                forceLayout();
            }
            invalidate();
        }

    }

    /**
     * Lays the text out with the given size and compares the result with the requested format.
     */
    private int fitForTextFormat(int sizeToBeTested) {
        // Adjust Text Size
        if (isVerticalMode()) {
            // Vertical probe: uses the scratch paint and replaces mVerticalStaticLayout, so
            // getTextFormat below reads this trial.
            if (mTempTextPaint == null) {
                mTempTextPaint = new TextPaint();
            } else {
                mTempTextPaint.reset();
            }
            mTempTextPaint.set(getPaint());
            mTempTextPaint.setTextSize(sizeToBeTested);
            mVerticalStaticLayout = new VerticalStaticLayout(getText(), mTempTextPaint,
                    getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                    getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                    getLineSpacingMultiplier(), getLineSpacingExtra(),
                    getCJKVerticalSpacingMultiplier(), getCJKVerticalLineSpacingExtra());
        } else {
            // Horizontal probe: sets the real paint size and calls TextView's hidden makeNewLayout
            // through reflection, so getLayout holds the trial; if the lookup fails, the
            // comparison uses the existing layout.
            getPaint().setTextSize(sizeToBeTested);
            Method makeNewLayout = getTextViewMethod("makeNewLayout",
                    new Class[]{
                            int.class, int.class, BoringLayout.Metrics.class, BoringLayout.Metrics.class,
                            int.class, boolean.class,
                    });
            if (makeNewLayout != null) {
                try {
                    makeNewLayout.invoke(this,
                            getWidth() - getPaddingLeft() - getPaddingRight(), 0, null, null,
                            getWidth() - getPaddingLeft() - getPaddingRight(), false);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    Log.e(TAG, "error...", e);
                }
            }
        }
        // Reverses the sign of TextFormat.compareTo. Example: current 3 lines against a target of
        // 2 gives compareTo 1, so the result is -1 and the trial wraps too much.
        return Integer.compare(0, getTextFormat().compareTo(mTextFormat));
    }

    /**
     * A size fits when every line is shown. As a side effect it leaves mVerticalStaticLayout built
     * at this trial size.
     */
    private boolean suggestedSizeFitsInSpace(int suggestedSizeInPx, RectF availableSpaceRect) {
        if (mTempTextPaint == null) {
            mTempTextPaint = new TextPaint();
        } else {
            mTempTextPaint.reset();
        }
        mTempTextPaint.set(getPaint());
        mTempTextPaint.setTextSize(suggestedSizeInPx);
        mVerticalStaticLayout = new VerticalStaticLayout(getText(), mTempTextPaint,
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), getLineSpacingMultiplier(),
                getLineSpacingExtra(),
                getCJKVerticalSpacingMultiplier(), getCJKVerticalLineSpacingExtra());
        return mVerticalStaticLayout.getShowedLineCount() >= mVerticalStaticLayout.getLineCount();
    }

    public void setTextSize(int unit, float size, boolean autoSizeTextType) {
        // Calls super directly, so the auto-size flag is cleared only when the third argument is
        // true.
        super.setTextSize(unit, size);
        if (autoSizeTextType) {
            mNeedsAutoSizeText = false;
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Any ordinary size change turns vertical auto-size off, so later layouts do not override
        // it.
        mNeedsAutoSizeText = false;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Vertical mode replaces the size super measured for horizontal text with the size of the
        // column layout.
        if (mIsVerticalMode) {
            initDimentionsOnMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension((int) mTMeasuredWidth, (int) mTMeasuredHeight);
        }

    }

    /**
     * Rebuilds the vertical layout for the given measured size.
     */
    public void reMeasureText(int measuredWidth, int measuredHeight) {
        // Uses the view's own paint, unlike the probes, so the result matches what onDraw will
        // draw.
        mVerticalStaticLayout = new VerticalStaticLayout(getText(), getPaint(),
                measuredWidth - getPaddingLeft() - getPaddingRight(),
                measuredHeight - getPaddingTop() - getPaddingBottom(),
                getLineSpacingMultiplier(), getLineSpacingExtra(),
                getCJKVerticalSpacingMultiplier(), getCJKVerticalLineSpacingExtra());
    }

    /**
     * w ends up as the height and h as the width, as the assignments at the end show.
     */
    private void initDimentionsOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int dimenWidth = MeasureSpec.getSize(widthMeasureSpec);
        int dimenHeight = MeasureSpec.getSize(heightMeasureSpec);
        // UNSPECIFIED becomes Integer.MAX_VALUE, so the layout gets unbounded room in that
        // direction.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            dimenWidth = Integer.MAX_VALUE;
        }
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            dimenHeight = Integer.MAX_VALUE;
        }
        mVerticalStaticLayout = new VerticalStaticLayout(getText(), getPaint(),
                dimenWidth - getPaddingLeft() - getPaddingRight(),
                dimenHeight - getPaddingTop() - getPaddingBottom(),
                getLineSpacingMultiplier(), getLineSpacingExtra(),
                getCJKVerticalSpacingMultiplier(), getCJKVerticalLineSpacingExtra());
        float height = mVerticalStaticLayout.getHeight();
        float width = mVerticalStaticLayout.getWidth() + (getPaddingLeft() + getPaddingRight());
        float w;
        // EXACTLY takes the spec and AT_MOST caps the layout size; for example, AT_MOST 300 with a
        // layout height of 120 gives 120. Padding is added to the width but not to the height.
        if (heightMode == MeasureSpec.EXACTLY) {
            w = dimenHeight;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            w = Math.min(height, dimenHeight);
        } else {
            w = height;
        }
        float h = width;
        if (widthMode == MeasureSpec.EXACTLY) {
            h = dimenWidth;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            h = Math.min(width, dimenWidth);
        }
        mTMeasuredHeight = w;
        mTMeasuredWidth = h;
    }

    public void setCJKVerticalSpace(float add, float multi) {
        mCJKspacingAdd = add;
        mCJKspacingMult = multi;
        // Rebuilding is needed because onMeasure feeds these values into VerticalStaticLayout.
        requestLayout();
    }

    private float getCJKVerticalLineSpacingExtra() {
        return mCJKspacingAdd;

    }

    private float getCJKVerticalSpacingMultiplier() {
        return mCJKspacingMult;
    }

    /**
     * Returns the text as drawn, truncated with an ellipsis hint when not all of it is shown.
     */
    public String getShowText() {
        if (isVerticalMode()) {
            if (mVerticalStaticLayout == null) {
                return "";
            }
            int showLines = mVerticalStaticLayout.getShowedLineCount();
            int totalLines = mVerticalStaticLayout.getLineCount();
            String t;
            // With no shown column, only the hint is returned.
            if (showLines <= 0) {
                t = mEllipsisHint + "";
            } else if (showLines < totalLines) {
                t = getShowText(showLines);
            } else {
                t = getText().toString();
            }
            return t;
        } else {
            if (getLayout() != null) {
                return getShowText(getLayout().getLineCount());
            }
            return "";
        }
    }

    public String getShowText(int showedLines) {
        if (isVerticalMode()) {
            // In vertical mode the cut comes from the layout's ellipsis count, not from the
            // argument: that many characters are dropped from the end and the hint is appended.
            return getText().subSequence(0, getText().length() - mVerticalStaticLayout.getEllipsisCount())
                    .toString() + (mVerticalStaticLayout.getEllipsisCount() > 0 ? mEllipsisHint : "");
        } else {
            Layout layout = getLayout();
            if (layout != null) {
                int totalLine = layout.getLineCount();
                if (totalLine <= 0) {
                    return getText().toString();
                }
                // Only the last line's ellipsis counts. Example: a last line ending at 30 with 6
                // ellipsized characters gives the first 24 characters plus a horizontal ellipsis.
                int ellipsisCount = layout.getEllipsisCount(totalLine - 1);
                if (ellipsisCount > 0) {
                    int end = layout.getLineEnd(totalLine - 1) - ellipsisCount;
                    return (end > 0 ? getText().subSequence(0, end) : "") + "\u2026";
                }
            }
            return getText().toString();
        }

    }

    public int getDrawableMask() {
        return mDrawableMask;
    }

    public void setDrawableMask(@DrawableRes int drawableMask) {
        setDrawableMask(drawableMask, 1);
    }

    public void setDrawableMask(@DrawableRes int drawableMask, @ShaderUtils.IShaderMode int shaderMode) {
        // Reacts only to a real change; dropping the cached drawable forces a rebuild, which is
        // deferred to pre-draw so the view size is known.
        if (mDrawableMask != drawableMask || mShaderMode != shaderMode) {
            mShaderMode = shaderMode;
            mDrawableMask = drawableMask;
            mMaskDrawable = null;
            ViewUtilsKt.doOnMiuiPreDraw(this, listener -> {
                initMaskDrawable();
                listener.removeListener();
                return true;
            });
        }
    }

    @SuppressLint("ResourceType")
    private void initMaskDrawable() {
        if (getDrawableMask() == -1) {
            return;
        }
        // If the content rect was never computed, the whole view is used.
        if (mContentRect.equals(CONTENT_INITIAL_RECT)) {
            mContentRect.set(0, 0, getWidth(), getHeight());
        }
        // mode 1 overlays a mask drawable, mode 0 tints the text paint directly
        if (mShaderMode == 1 && (mMaskDrawable == null)) {
            // Built once per mask change, because setDrawableMask nulls it; SRC_IN keeps it only
            // where text pixels already exist in onDraw's offscreen layer.
            mMaskDrawable = AodDrawables.getDrawableForMask(getContext(), getDrawableMask());
            CommonUtils.setXfermodeForDrawable(mMaskDrawable, new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            mMaskDrawable.setBounds(mContentRect);
        } else if (mShaderMode == 0) {
            mMaskDrawable = null;
            // Pure-colour resources become the text colour; any other mask becomes a shader over
            // the content rect. This branch runs on every draw.
            if (AodDrawables.isPureColor(mDrawableMask)) {
                setTextColor(getContext().getColor(mDrawableMask));
            } else {
                getPaint().setShader(ShaderUtils.getShader(getContext(), mDrawableMask, getContentRect()));
            }
        }
    }

    public Drawable getGradientOverlayDrawable() {
        return mMaskDrawable;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole view draws into an offscreen layer so the SRC_IN mask combines only with this
        // view's pixels.
        int saveId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        int scaleSaveId = 0;
        if (mScale != -1) {
            // In RTL the scale pivots at the top-right corner so the right edge stays put;
            // otherwise it pivots at the top-left.
            scaleSaveId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            if (Utils.isLayoutRtl()) {
                canvas.scale(mScale, mScale, getWidth(), 0);
            } else {
                canvas.scale(mScale, mScale);
            }
        }

        // Runs every frame; in mode 1 the drawable is built only on the first frame after a
        // change.
        initMaskDrawable();

        // draw text.
        TextPaint paint = getPaint();
        if (mIsVerticalMode) {
            int showLines = mVerticalStaticLayout.getShowedLineCount();
            int totalLines = mVerticalStaticLayout.getLineCount();
            if (totalLines == 0) {
                return;
            }
            // Takes the colour for the current state so pressed or disabled colours apply to text
            // drawn by hand.
            int textColor = getCurrentTextColor();
            paint.setColor(textColor);
            paint.drawableState = getDrawableState();

            // Ascent and descent set each glyph's baseline below.
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

            // we will draw text char one by one since android can't draw vertical text directly.
            final String showText = getShowText();
            char[] chars = showText.toCharArray();
            canvas.save();
            float line_w = mVerticalStaticLayout.getWidth(mVerticalStaticLayout.getShowedLineCount());
            float charW;
            float charH;
            float offsetX;
            int nextCharIndex = 0;
            float xLib = 0;
            float alignHorPosStart = 0;
            float maxLineWidth = mVerticalStaticLayout.getLineMaxWidth();
            // The first column drawn is the rightmost one, and later columns step left. Example
            // for right gravity: width 200, right padding 10, column width 30 gives a start x of
            // 160.
            if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                alignHorPosStart = getWidth() - getPaddingRight() - maxLineWidth;
            } else if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                alignHorPosStart = line_w + getPaddingLeft() - maxLineWidth;
            } else if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                alignHorPosStart = (getWidth() + getPaddingLeft() - getPaddingRight() + line_w) / 2
                        - maxLineWidth;
            }

            offsetX = alignHorPosStart;
            int currLine = 0;
            // Gap between columns; for example, extra 4 with multiplier 1.2 on a column width of
            // 30 gives 4 + 30 * 0.2 = 10.
            float lineGap = getLineSpacingExtra() + maxLineWidth * (getLineSpacingMultiplier() - 1);
            // Character boundaries keep surrogate pairs and combining sequences together, so each
            // one is drawn as a single unit.
            BreakIterator breakIterator = BreakIterator.getCharacterInstance();
            breakIterator.setText(showText);
            float currLineBeginHeight = getCurLineBeginY(currLine);
            for (int charStart = 0; charStart < chars.length; charStart = nextCharIndex) {
                int charCount = getClusterStep(breakIterator, charStart, chars.length);
                boolean needRotate = mVerticalStaticLayout.needRotate(showText, charStart, charCount);
                int saveLayerId = canvas.save();
                if (needRotate) {
                    // Rotated glyphs turn 90 degrees around the column's current top point.
                    canvas.rotate(90f, offsetX, currLineBeginHeight);
                }
                float[] charWH = mVerticalStaticLayout.getCharWH(showText, charStart);
                charW = charWH[0];
                charH = charWH[1];

                // Upright glyphs are centred in the column width, while rotated ones start at the
                // column's left edge; both are clamped at x >= 0.
                if (needRotate) {
                    xLib = Math.max(0, offsetX);
                } else {
                    xLib = Math.max(0, offsetX + (mVerticalStaticLayout.getLineMaxWidth()
                            - charW) / 2);
                }

                // Ascent is negative, so subtracting it puts the glyph top at the current y;
                // rotated glyphs use descent instead.
                float yLib = currLineBeginHeight - (needRotate ? fontMetricsInt.descent : fontMetricsInt.ascent);

                // A newline is not drawn but still uses up its position and height.
                if (shouldDrawCharacter(chars[charStart])) {
                    canvas.drawText(chars, charStart, charCount, xLib, yLib, paint);
                }

                canvas.restoreToCount(saveLayerId);

                nextCharIndex = charStart + charCount;
                if (nextCharIndex < chars.length) {
                    // Past the current column's break, drawing moves to the next column, or stops
                    // when that column is beyond the shown count; continue restarts y at that
                    // column's top.
                    if (charStart + 1 > mVerticalStaticLayout.getLineBreak(currLine) && (currLine + 1) < totalLines) {
                        if ((currLine + 1) >= showLines) {
                            break;
                        }
                        // move to the next column on the left
                        currLine += 1;
                        alignHorPosStart -= lineGap + maxLineWidth;
                        offsetX = alignHorPosStart;
                        currLineBeginHeight = getCurLineBeginY(currLine);
                        continue;
                    }

                    int nextCharCount = getClusterStep(breakIterator, nextCharIndex, chars.length);

                    // Spacing scales with the glyph height and applies only between glyphs with
                    // the same rotation; a switch adds just the glyph height.
                    float charSpacingExtra = mVerticalStaticLayout.getCharSpacingExtra(needRotate)
                            + charH * (mVerticalStaticLayout.getCharSpacingMultiplier() - 1);

                    boolean nextNeedRotate = mVerticalStaticLayout.needRotate(showText, nextCharIndex, nextCharCount);
                    currLineBeginHeight += (needRotate == nextNeedRotate ? charH + charSpacingExtra : charH);
                }
            }

            canvas.restore();
        } else {
            super.onDraw(canvas);
        }

        // The mask is drawn after the text, so SRC_IN clips it to the glyphs.
        if (mMaskDrawable != null) {
            mMaskDrawable.draw(canvas);
        }

        if (mScale != -1) {
            canvas.restoreToCount(scaleSaveId);
        }
        canvas.restoreToCount(saveId);

    }

    /**
     * Each column has its own height, so bottom and centre gravity align every column separately;
     * any other gravity gives 0.
     */
    private float getCurLineBeginY(int currLine) {
        float offY = 0f;
        if ((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            offY = getPaddingTop();
        } else if ((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            offY = (getHeight() - getPaddingBottom() - mVerticalStaticLayout.getHeight(currLine));
        } else if ((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            offY = (getHeight() - getPaddingBottom() + getPaddingTop()
                    - mVerticalStaticLayout.getHeight(currLine)) / 2f;
        }

        return offY;
    }

    private int getClusterStep(@NonNull BreakIterator breakIterator, int current, int maxLen) {
        // Example: an emoji surrogate pair at offset 3 gives a following boundary of 5, so the
        // step is 2; if no later boundary exists, the step falls back to one char.
        int nextOffset = breakIterator.following(current);
        if (nextOffset == BreakIterator.DONE || nextOffset <= current) {
            nextOffset = Math.min(current + 1, maxLen);
        }
        return Math.max(1, nextOffset - current);
    }

    private boolean shouldDrawCharacter(char c) {
        return c != '\n';
    }

    public void setVerticalMode(boolean ifv) {
        // The new layout pass sends onMeasure and onDraw down the other path.
        mIsVerticalMode = ifv;
        requestLayout();
    }

    public boolean isVerticalMode() {
        return mIsVerticalMode;
    }

    /**
     * Snapshot of the current layout, used by onLayout and fitForTextFormat to compare against
     * mTextFormat.
     */
    public TextFormat getTextFormat() {
        TextFormat textFormat = new TextFormat();
        if (!isVerticalMode()) {
            Layout layout = getLayout();
            if (layout == null) {
                return textFormat;
            }
            textFormat.lineCount = layout.getLineCount();
            textFormat.lineEnds = new int[textFormat.lineCount];
            int ellipsisCount = layout.getEllipsisCount(textFormat.lineCount - 1);
            int lastLineEnd = layout.getLineEnd(textFormat.lineCount - 1);

            for (int i = 0; i < textFormat.lineCount; i++) {
                textFormat.lineEnds[i] = layout.getLineEnd(i);
            }
            // An ellipsized last line ends at line start + ellipsis start + 1; for example, start
            // 40 and ellipsis start 8 gives 49.
            if (ellipsisCount > 0) {
                textFormat.lineEnds[textFormat.lineCount - 1] =
                        layout.getLineStart(textFormat.lineCount - 1)
                                + layout.getEllipsisStart(textFormat.lineCount - 1) + 1;
            }
        } else {
            // Counts only the shown columns. The last end is the text length, minus 1 when
            // ellipsized; with zero shown columns lineEnds stays null.
            textFormat.lineCount = mVerticalStaticLayout.getShowedLineCount();
            if (textFormat.lineCount > 0) {
                textFormat.lineEnds = new int[textFormat.lineCount];
                for (int i = 0; i < textFormat.lineCount; i++) {
                    textFormat.lineEnds[i] = mVerticalStaticLayout.getLineBreak(i);
                }
                textFormat.lineEnds[textFormat.lineCount - 1] = getText().length()
                        - (mVerticalStaticLayout.getEllipsisCount() > 0 ? 1 : 0);
            }
        }
        return textFormat;
    }

    @Nullable
    private Method getTextViewMethod(@NonNull String methodName, Class<?>[] methodParameterTypes) {
        // A failed lookup returns null and is not cached, so the next call tries again.
        try {
            Method method = sTextViewMethodByNameCache.get(methodName);
            if (method == null) {
                method = TextView.class.getDeclaredMethod(methodName, methodParameterTypes);
                method.setAccessible(true);
                sTextViewMethodByNameCache.put(methodName, method);
            }
            return method;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Greater means more lines or, with equal counts, an earlier break at the first differing
     * line; this is the "wraps tighter" direction.
     */
    public static class TextFormat implements Comparable<TextFormat> {
        public int lineCount;
        public int[] lineEnds;

        @Override
        public int compareTo(TextFormat o) {
            int result = 0;
            if (lineCount < o.lineCount) {
                result = -1;
            } else if (lineCount > o.lineCount) {
                result = 1;
            } else {
                // Equal counts are taken to mean both arrays are the same length.
                for (int i = 0; i < lineEnds.length; i++) {
                    if (lineEnds[i] < o.lineEnds[i]) {
                        result = 1;
                        break;
                    } else if (lineEnds[i] > o.lineEnds[i]) {
                        result = -1;
                        break;
                    }
                }
            }
            return result;
        }
    }

    private MaskInitLayoutChangeListener mOnLayoutChangeListener;

    /**
     * Holds the view weakly, so the listener does not keep the view reachable by itself.
     */
    private static class MaskInitLayoutChangeListener implements View.OnLayoutChangeListener {
        private final WeakReference<VerticalTextView> mRefs;
        private Rect mRect;

        public MaskInitLayoutChangeListener(VerticalTextView tv) {
            mRefs = new WeakReference<>(tv);
        }

        void setRect(Rect r) {
            // Each call that finds no layout replaces the rect; every later layout change
            // recomputes it in place while the listener is registered.
            mRect = r;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            VerticalTextView tv = mRefs.get();
            if (tv != null) {
                tv.initDrawMask(mRect);
            }
        }
    }
}
