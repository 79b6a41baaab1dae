/*
 * Applies a SignatureInfo to a text view that can lay out vertically or horizontally, setting text
 * size, letter spacing, line spacing, content, gravity, typeface and line count. init picks one of
 * three paths: on the first call (or whenever isSystemUI() is true) it applies the info's values
 * directly; when every size and spacing value in the info is zero it resets to dimension defaults;
 * otherwise it adds the info's pending unit deltas to the current settings. The unit deltas are
 * zeroed after each init, and onSizeChanged reruns init so the line count tracks the new height.
 */
package com.miui.lockscreeninfo;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.miui.lockscreeninfo.model.SignatureInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SignatureView extends VerticalTextView {

    /**
     * Cleared by the first init with non-null info, so later calls take the reset or incremental
     * branch unless isSystemUI() is true.
     */
    private boolean isFirst = true;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(SignatureInfo info) {
        boolean isQinghe = false;
        setEllipsize(TextUtils.TruncateAt.END);
        this.mInfo = info;
        // Default size comes from the vertical or horizontal dimension; a_cell_sizeV2 is always
        // the vertical one and is used instead on non-global Redmi builds.
        int a_cell_sizeV = getDimen(info.isVerticalMode() ? R.dimen.textsize_a_v : R.dimen.textsize_a_h);

        int a_cell_sizeV2 = getDimen(R.dimen.textsize_a_v);
        // Set to 1 when the template font type is 0; it selects the line spacing multiplier (1.0
        // versus 0.85) and the default letter spacing in the reset branch.
        int qingheFont = info.getTemplateFontType() == 0 ? 1 : 0;
        if (qingheFont != 0) {
            isQinghe = true;
        }
        setIsQinghe(isQinghe);
        // Clamp bounds: letter spacing is kept within [-1, 1] em and extra line spacing within
        // [-200, 200] px.
        float LETTER_SPACE_REAL_MIN_VALUE = -1.0f;
        float LETTER_SPACE_REAL_MAX_VALUE = 1.0f;
        float LINE_SPACE_REAL_MAX_VALUE = 200.0f;
        float LINE_SPACE_REAL_MIN_VALUE = -200.0f;
        if ((isFirst && this.mInfo != null) || isSystemUI()) {
            isFirst = false;
            if (info.getTextsize() <= 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, (!VerticalTextViewUtils.isGlobalRom() && VerticalTextViewUtils.isRedmiBrand()) ? a_cell_sizeV2 : a_cell_sizeV);
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, info.getTextsize());
            }
            float letterSpaceValue = info.getLetterSpaceValue();
            if (info.isVerticalMode()) {
                // Vertical mode combines unit and value, rounds to two decimals and clamps; for
                // example unit 0.5 plus value 0.7 gives about 1.2, which is clamped to 1.0 before
                // it reaches setCJKVerticalSpace.
                float spaceRealMinValue = BigDecimal.valueOf(info.getLetterSpaceUnit()).add(new BigDecimal(letterSpaceValue)).setScale(2, RoundingMode.HALF_UP).floatValue();
                if (spaceRealMinValue >= LETTER_SPACE_REAL_MAX_VALUE) {
                    spaceRealMinValue = LETTER_SPACE_REAL_MAX_VALUE;
                } else if (spaceRealMinValue <= LETTER_SPACE_REAL_MIN_VALUE) {
                    spaceRealMinValue = LETTER_SPACE_REAL_MIN_VALUE;
                }
                setCJKVerticalSpace(spaceRealMinValue);
            } else {
                // Turns drawing back on for the view so horizontal text is rendered through
                // onDraw.
                setWillNotDraw(false);
                float spaceRealMinValue2 = BigDecimal.valueOf(letterSpaceValue).add(BigDecimal.valueOf(info.getLetterSpaceUnit())).setScale(2, RoundingMode.HALF_UP).floatValue();
                if (spaceRealMinValue2 >= LETTER_SPACE_REAL_MAX_VALUE) {
                    spaceRealMinValue2 = LETTER_SPACE_REAL_MAX_VALUE;
                } else if (spaceRealMinValue2 <= LETTER_SPACE_REAL_MIN_VALUE) {
                    spaceRealMinValue2 = LETTER_SPACE_REAL_MIN_VALUE;
                }
                setLetterSpacing(spaceRealMinValue2);
            }
            // Extra line spacing is value plus unit, rounded and clamped; for example 150 + 80 =
            // 230 becomes 200.
            float lineSpacingaddValue = BigDecimal.valueOf(info.getLineSpaceValue()).add(BigDecimal.valueOf(info.getLineSpaceUnit())).setScale(2, RoundingMode.HALF_UP).floatValue();
            if (lineSpacingaddValue >= LINE_SPACE_REAL_MAX_VALUE) {
                lineSpacingaddValue = LINE_SPACE_REAL_MAX_VALUE;
            } else if (lineSpacingaddValue <= LINE_SPACE_REAL_MIN_VALUE) {
                lineSpacingaddValue = LINE_SPACE_REAL_MIN_VALUE;
            }
            setLineSpacing(lineSpacingaddValue, qingheFont != 0 ? 1.0f : 0.85f);
        } else if (info.getTextsize() <= 0
                && info.getTextSizeState() == 0
                && info.getLetterSpaceValue() == 0
                && info.getLetterSpaceUnit() == 0
                && info.getLineSpaceValue() == 0
                && info.getLineSpaceUnit() == 0) {
            // An info holding only zero or unset values resets to the default size, with letter
            // spacing -0.05 for the non-qinghe font and 0 for qinghe.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (!VerticalTextViewUtils.isGlobalRom() && VerticalTextViewUtils.isRedmiBrand()) ? a_cell_sizeV2 : a_cell_sizeV);
            setLetterSpacing(qingheFont != 0 ? 0.0f : -0.05f);
            setLineSpacing(0.0f, qingheFont != 0 ? 1.0f : 0.85f);
        } else {
            // The current size is kept so it can be restored if the new settings give a negative
            // line height.
            float textsize = getTextSize();
            float lineSpacingmultValue;
            if (info.getTextsize() <= 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getInitTextSize());
            } else {
                // A positive info size is rounded to two decimals and clamped to [10,
                // getMaxTextSize()]; for example a size of 5 becomes 10.
                lineSpacingmultValue = BigDecimal.valueOf(info.getTextsize()).setScale(2, RoundingMode.HALF_UP).floatValue();
                if (lineSpacingmultValue >= getMaxTextSize()) {
                    lineSpacingmultValue = (float) getMaxTextSize();
                } else if (lineSpacingmultValue <= 10.0f) {
                    lineSpacingmultValue = 10.0f;
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, lineSpacingmultValue);
            }
            info.setTextSizeState(0);
            // The current extra spacing is saved for the same rollback at the negative line height
            // check.
            lineSpacingmultValue = getLineSpacingExtra();
            // The pending line unit is added to the view's current extra spacing, not to the
            // info's value; for example an extra of 20 with a unit of -30 gives -10.
            float lineSpacingaddValue2 = BigDecimal.valueOf(getLineSpacingExtra()).add(BigDecimal.valueOf(info.getLineSpaceUnit())).setScale(2, RoundingMode.HALF_UP).floatValue();
            float LINE_SPACE_REAL_MIN_VALUE2 = -200.0f;
            if (lineSpacingaddValue2 >= 200.0f) {
                LINE_SPACE_REAL_MIN_VALUE2 = 200.0f;
            } else if (!(lineSpacingaddValue2 <= -200.0f)) {
                LINE_SPACE_REAL_MIN_VALUE2 = lineSpacingaddValue2;
            }
            setLineSpacing(LINE_SPACE_REAL_MIN_VALUE2, qingheFont != 0 ? 1.0f : 0.85f);
            // A negative line height means the combination is unusable, so the previous size and
            // spacing are put back.
            if (getLineHeight() < 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                setLineSpacing(lineSpacingmultValue, qingheFont != 0 ? 1.0f : 0.85f);
            }
            // Letter spacing is first reset to the info's value, and the pending unit is then
            // added to that base below.
            updateLetterSpacing(info);
            if (info.isVerticalMode()) {
                float letterSpaceMultiplier = getCJKVerticalSpacingMultiplier();
                float spaceRealMinValue3 = BigDecimal.valueOf(info.getLetterSpaceUnit()).add(new BigDecimal(letterSpaceMultiplier)).setScale(2, RoundingMode.HALF_UP).floatValue();
                if (spaceRealMinValue3 >= LETTER_SPACE_REAL_MAX_VALUE) {
                    spaceRealMinValue3 = LETTER_SPACE_REAL_MAX_VALUE;
                } else if (spaceRealMinValue3 <= LETTER_SPACE_REAL_MIN_VALUE) {
                    spaceRealMinValue3 = LETTER_SPACE_REAL_MIN_VALUE;
                }
                setCJKVerticalSpace(spaceRealMinValue3);
            } else if (info.getAlignment() == 106) {
                setLetterSpacing(0.0f);
            } else {
                setWillNotDraw(false);
                float spaceRealMinValue4 = BigDecimal.valueOf(getLetterSpacing()).add(BigDecimal.valueOf(info.getLetterSpaceUnit())).setScale(2, RoundingMode.HALF_UP).floatValue();
                if (spaceRealMinValue4 >= LETTER_SPACE_REAL_MAX_VALUE) {
                    spaceRealMinValue4 = LETTER_SPACE_REAL_MAX_VALUE;
                } else if (spaceRealMinValue4 <= LETTER_SPACE_REAL_MIN_VALUE) {
                    spaceRealMinValue4 = LETTER_SPACE_REAL_MIN_VALUE;
                }
                setLetterSpacing(spaceRealMinValue4);
            }
        }
        setText(info.getContent());
        setGravity(info.getAlignment());
        // Zeroing the units makes each delta apply once; without this, the init that follows a
        // resize would add the same delta again.
        info.setLetterSpaceUnit(0);
        info.setLineSpaceUnit(0);
        // Turns off standard ligatures so each character is drawn as its own glyph.
        setFontFeatureSettings("'liga' off");
        Typeface mTypeface;
        // The family is picked by template font type; if Typeface.create throws, the exception is
        // logged and the default normal typeface is used.
        String FONT_QINGHE_FAMILY_NAME = info.getTemplateFontType() == 0 ? "miclock-qinghe-75w" : "miclock-inter-scaled-medium";
        if (!TextUtils.isEmpty(FONT_QINGHE_FAMILY_NAME)) {
            try {
                mTypeface = Typeface.create(FONT_QINGHE_FAMILY_NAME, Typeface.NORMAL);
            } catch (Exception e) {
                Log.i(TAG, "init: " + e);
                mTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
            }
        } else {
            mTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        }
        setTypeface(mTypeface);

        // Line count is derived from the laid-out height when it is known; for example a height of
        // 300 with a line height of 70 gives 4 lines, or 5 for font type 0. If the view is not yet
        // measured, or the result is not positive, info.getLines() is used.
        int layoutHeight = info.getLines();
        if (getHeight() > 0 && getLineHeight() > 0) {
            if (info.getTemplateFontType() == 0) {
                layoutHeight = (getHeight() / getLineHeight()) + 1;
            } else {
                layoutHeight = getHeight() / getLineHeight();
            }
        }

        if (layoutHeight <= 0) {
            layoutHeight = info.getLines();
        }
        setLines(layoutHeight);
    }

    @Override
    public float getInitTextSize() {
        // Uses the same default choice as init, returning the info's size whenever it is positive.
        int a_cell_sizeV = getDimen(mInfo.isVerticalMode() ? R.dimen.textsize_a_v : R.dimen.textsize_a_h);

        int a_cell_sizeV2 = getDimen(R.dimen.textsize_a_v);
        if (mInfo.getTextsize() <= 0) {
            return (float) ((VerticalTextViewUtils.isGlobalRom() || !VerticalTextViewUtils.isRedmiBrand()) ? a_cell_sizeV : a_cell_sizeV2);
        }
        return mInfo.getTextsize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view is reconfigured after every size change, so the height-based line count is
        // recomputed.
        init(mInfo);
    }

    @Override
    public int getMaxTextSize() {
        return getDimen(R.dimen.textsize_max_a);
    }

    /**
     * Writes the info's raw letter-space value to the CJK vertical spacing or to the ordinary
     * letter spacing, depending on the mode.
     */
    private void updateLetterSpacing(SignatureInfo info) {
        if (info.isVerticalMode()) {
            setCJKVerticalSpace(info.getLetterSpaceValue());
        } else {
            setLetterSpacing(info.getLetterSpaceValue());
        }
    }
}
