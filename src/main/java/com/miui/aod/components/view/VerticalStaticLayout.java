/*
 * Lays out text in vertical columns, called lines here, that run top to bottom within a height
 * limit and sit side by side within a width limit. The constructor measures everything once. Each
 * grapheme cluster is sized upright or rotated, and clusters fill a column until the next would
 * pass the height limit or a newline appears; per-column heights, widths and break indices are
 * stored. The total width is then rebuilt from the widest column plus spacing, and columns are
 * dropped from the shown count until it fits. getEllipsisCount later walks those break indices to
 * find how many trailing characters do not fit.
 */
package com.miui.aod.components.view;

import android.graphics.Paint;
import android.icu.text.BreakIterator;
import android.text.TextPaint;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.miui.aod.Utils;

public class VerticalStaticLayout {
    private final CharSequence mText;
    private final TextPaint mPaint;

    private final int mMaxHeight;

    private int mWidth;
    private float mTotalWidth;
    private int mShowedLineCount = 0;
    private int mLineCount;
    private float mLineMaxWidth;
    /**
     * -1 means not yet computed; getEllipsisCount caches its result here.
     */
    private int mEllipseCount = -1;

    /**
     * Per-column arrays, sized one past the text length because there can never be more columns
     * than characters.
     */
    private float[] mLineWidths;
    private int[] mLineBreakIndex;
    private float[] mLineHeights;

    private float mLineMaxHeight;

    private int mStart;
    private int mEnd;
    private final int mMaxWidth;

    private final float mSpacingMult;
    private final float mSpacingAdd;

    private float mCJKspacingAdd;
    private float mCJKspacingMult;
    private final Paint.FontMetricsInt mFontMetricsInt;
    /**
     * Code point that needRotate keeps upright, like a CJK character.
     */
    private int mEllipsisHint = 65049;

    public VerticalStaticLayout(@NonNull CharSequence text,
                                @NonNull TextPaint paint,
                                @IntRange int width,
                                @IntRange int height,
                                float spacingmult,
                                float spacingadd,
                                float cjkSpacingMult, float cjkSpacingAdd) {
        mText = text;
        mPaint = paint;
        mMaxHeight = height;
        mMaxWidth = width;
        mSpacingMult = spacingmult;
        mSpacingAdd = spacingadd;
        mCJKspacingAdd = cjkSpacingAdd;
        mCJKspacingMult = cjkSpacingMult;
        mFontMetricsInt = paint.getFontMetricsInt();
        mEllipseCount = -1;
        // All measuring happens here, so every getter is valid once construction returns.
        measureDimentions();
    }

    private void measureDimentions() {
        mLineMaxHeight = 0;
        mLineCount = 0;
        mLineWidths = new float[mText.length() + 1];
        mLineBreakIndex = new int[mText.length() + 1];
        mLineHeights = new float[mText.length() + 1];
        mLineMaxWidth = 0;
        float totalHeight = 0;
        float lineWidth;
        float lineHeight;
        float lastLineLeading = 0;
        int lastChLength = 1;
        boolean lastNeedRotate = false;
        boolean rotate;
        boolean newLineStart = true;
        // Grapheme clusters keep surrogate pairs and combining sequences together as one measured
        // unit.
        BreakIterator iterator = BreakIterator.getCharacterInstance();
        iterator.setText(mText.toString());
        for (int current = 0; current < mText.length(); ) {
            // 用单个字符来确定断点
            int next = iterator.following(current);
            // Falling back to a one-char step keeps the loop advancing when the iterator gives no
            // later boundary.
            if (next == BreakIterator.DONE || next <= current) {
                next = Math.min(current + 1, mText.length());
            }
            int length = Math.max(1, next - current);
            rotate = needRotate(mText, current, length);
            // Rotated clusters lie sideways: their column width is the font height and their
            // vertical extent is their advance. A newline takes the width of a fixed reference
            // glyph and no height.
            if (rotate) {
                lineWidth = mFontMetricsInt.descent - mFontMetricsInt.ascent;
                lineHeight = mPaint.measureText(mText, current, current + length);
            } else if (mText.charAt(current) == '\n') {
                lineWidth = mPaint.measureText("米");
                lineHeight = 0;
            } else {
                lineWidth =  mPaint.measureText(mText, current, current + length);
                lineHeight = mFontMetricsInt.descent - mFontMetricsInt.ascent;
            }
            // Gap before this cluster: the multiplier scales the previous cluster's height, plus
            // the fixed extra. For example, previous height 20, multiplier 1.2 and extra 3 give
            // 0.2*20+3 = 7. The gap is added only when this cluster's orientation matches the
            // previous one.
            float ext = 0;
            if (!newLineStart) {
                ext = (getCharSpacingMultiplier() - 1) * lastLineLeading
                        + getCharSpacingExtra(rotate);
            }
            float nextHeight = lineHeight;
            if (!newLineStart && lastNeedRotate == rotate) {
                nextHeight += ext;
            }
            nextHeight += totalHeight;
            // The column closes when this cluster would overflow the height limit or is a newline;
            // the cluster then opens the next column with only its own height.
            if (nextHeight > mMaxHeight
                    // 当前页面存在换行符
                    || mText.charAt(current) == '\n'
            ) {
                if (mLineMaxHeight < totalHeight) {
                    mLineMaxHeight = totalHeight;
                }

                mLineHeights[mLineCount] = Math.min(totalHeight, mMaxHeight);

                // A newline records its own index as the break; an overflowing cluster records the
                // start of the previous cluster, the last one that fit.
                if (mText.charAt(current) == '\n') {
                    mLineBreakIndex[mLineCount] = current;
                } else {
                    mLineBreakIndex[mLineCount] = current - lastChLength;
                }
                // Running sum of column widths; it is kept as the final width only when there is a
                // single column.
                mWidth += mLineWidths[mLineCount];

                totalHeight = lineHeight;
                mLineCount++;
            } else {
                if (mLineMaxHeight < nextHeight) {
                    mLineMaxHeight = nextHeight;
                }
                totalHeight = nextHeight;
                newLineStart = false;
            }
            // A column is as wide as its widest cluster, and mLineMaxWidth tracks the widest over
            // all columns.
            if (mLineWidths[mLineCount] < lineWidth) {
                mLineWidths[mLineCount] = lineWidth;
                mLineMaxWidth = Math.max(lineWidth, mLineMaxWidth);
            }
            current += length;
            // The last column is never closed inside the loop, so its width and height are
            // recorded here.
            if (current >= mText.length()) {
                mWidth += mLineWidths[mLineCount];
                mLineHeights[mLineCount] = Math.min(totalHeight, mMaxHeight);
            }
            lastLineLeading = lineHeight;
            lastChLength = length;
            lastNeedRotate = rotate;
        }
        // Counts the final column and sets its break to the start of the last cluster.
        if (mText.length() > 0) {
            mLineCount++;
            mLineBreakIndex[mLineCount - 1] = mText.length() - lastChLength;
        }
        // With several columns, the summed widths are replaced by uniform columns of the widest
        // width plus spacing.
        if (mLineCount > 1) {
            mWidth = (int) getWidth(mLineCount);
        }
        mTotalWidth = mWidth;
        mShowedLineCount = getShowedLineN();
    }

    /**
     * Drops trailing columns until getWidth fits mMaxWidth, writing each trial width into
     * mTotalWidth as a side effect. For example, with widest 20, multiplier 1.5, add 2 and limit
     * 70: three columns give 84 and two give 52, so 2 are shown.
     */
    public int getShowedLineN() {
        int sLineCount = mLineCount;
        while (mTotalWidth > mMaxWidth && sLineCount > 0) {
            sLineCount--;
            mTotalWidth = getWidth(sLineCount);
        }
        return sLineCount;
    }


    public float getWidth(int line) {
        return getWidth(line, mLineMaxWidth);
    }

    /**
     * One gap fewer than columns, each gap fw*(mult-1)+add. For example, fw 20, mult 1.5 and add 2
     * make a gap of 12, so 3 columns are 20+32+32 = 84, and 0 columns are 0.
     */
    private float getWidth(int line, float fw) {
        float lh = fw * (mSpacingMult - 1) + mSpacingAdd; //  内部间隔
        float total = 0;
        if (line >= 1) {
            total = fw; // 首行前面没有间隔宽度
        }
        for (int i = 1; i < line; i++) {
            total = total + lh + fw;
        }
        return total;
    }

    /**
     * A cluster containing any emoji code point stays upright. Otherwise it rotates unless its
     * first code point is CJK, a control character or mEllipsisHint.
     */
    public boolean needRotate(CharSequence txt, int idx, int chLength) {
        int ch = Character.codePointAt(txt, idx);
        for (int i = idx; i < idx + chLength && i < txt.length();) {

            int cur = Character.codePointAt(txt, i);
            if (Utils.isEmojiCharacter(cur)) {
                return false;
            }
            // 一个字符，可能是代理对，用长度增长方式
            i += Character.charCount(cur);
        }
        return !Utils.isCJKCharacter(ch) && !Utils.isControlCharactor(ch) && ch != mEllipsisHint;
    }

    //是第几行，对所有行而言 num
    public float getLineWidth(int num) {
        return mLineMaxWidth;
    }

    public float getLineMaxWidth() {
        return mLineMaxWidth;
    }

    public float getHeight() {
        return mLineMaxHeight;
    }

    public float getWidth() {
        return mTotalWidth;
    }

    public int getShowedLineCount() {
        return mShowedLineCount;
    }

    public int getLineCount() {
        return mLineCount;
    }

    /**
     * Out-of-range indices, including -1 when no column is shown, yield 0 instead of throwing.
     */
    public float getHeight(int line) {
        return line < mLineHeights.length && line >= 0 ? mLineHeights[line] : 0;
    }

    /**
     * Same range guard as getHeight(int): -1 or too large gives 0.
     */
    public int getLineBreak(int line) {
        return line < mLineBreakIndex.length && line >= 0 ? mLineBreakIndex[line] : 0;
    }

    public int[] getLineBreaks()
    {
        return mLineBreakIndex;
    }

    public float getCharSpacingExtra(boolean rotate) {

        return mCJKspacingAdd;
    }

    public float getCharSpacingMultiplier() {
        return mCJKspacingMult;
    }

    /**
     * Counts characters from the end to hide behind an ellipsis, cached after the first call. It
     * starts at the last shown column's break index. If an ellipsis of height memPosHeight would
     * not fit below that column, it steps back cluster by cluster, subtracting each cluster's
     * height, until it fits or reaches that column's start.
     */
    public int getEllipsisCount() {

        if (mEllipseCount != -1) {
            return mEllipseCount;
        }

        if (getShowedLineCount() >= getLineCount()) {
            mEllipseCount = 0;
            return 0;
        }

        Paint.FontMetricsInt fontMetricsInt = mPaint.getFontMetricsInt();
        // Vertical room reserved for the ellipsis: the CJK extra plus the font height times the
        // CJK multiplier.
        int memPosHeight = (int) (getCharSpacingExtra(false) +
                (fontMetricsInt.descent - fontMetricsInt.ascent) * getCharSpacingMultiplier());
        int heighOfShowedLine = getLineBreak(getShowedLineCount() - 1);
        float lastShowedLineHeight = getHeight(getShowedLineCount() - 1);
        if (lastShowedLineHeight + memPosHeight > mMaxHeight) {
            int lineBegin = 0;
            // The shown column begins one past the previous column's break. With a single shown
            // column the lookup returns 0, so the search may reach index 0.
            if (getLineBreak(getShowedLineCount() - 2) > 0) {
                lineBegin = getLineBreak(getShowedLineCount() - 2) + 1;
            }
            lineBegin = Math.max(0, lineBegin);
            // 查询第倒数第二行的</br>，得省略点的开始位置
            while (heighOfShowedLine > lineBegin) {
                heighOfShowedLine = reverseSearchCharStartIndex(heighOfShowedLine);
                // A negative index means only control characters remained, so the whole text
                // counts as hidden.
                if (heighOfShowedLine < 0) {
                    heighOfShowedLine = 0;
                    break;
                } else {
                    lastShowedLineHeight -= getCharWH(mText, heighOfShowedLine)[1];
                    if (lastShowedLineHeight + memPosHeight <= mMaxHeight) {
                        break;
                    }
                }
                // Stepping past the current character lets reverseSearchCharStartIndex land on the
                // one before it.
                heighOfShowedLine--;
            }
        }
        // For example, length 30 and a final index of 14 give 16 hidden characters; the max keeps
        // the count from going negative.
        mEllipseCount = Math.max(mText.length() - heighOfShowedLine, 0);
        return mEllipseCount;
    }

    /**
     * 反向查找到字符的首位置
     */
    private int reverseSearchCharStartIndex(int pos) {
        // On the low half of a surrogate pair this steps back to its high half. Otherwise it skips
        // back over control characters other than line feed, and it can return -1.
        if (pos > 0 && Character.isLowSurrogate(mText.charAt(pos))) {
            return pos - 1;
        }
        while (pos >= 0 && Utils.isControlCharactorNoLf(mText.charAt(pos))) {
            pos--;
        }
        return pos;
    }

    // returns {width, height} of the character starting at begin
    public float[] getCharWH(CharSequence src, int begin) {

        // Measures one cluster exactly as measureDimentions does, so the height subtraction in
        // getEllipsisCount matches the layout; a newline has zero height.
        float[] ret = new float[2];
        ret[0] = 0;
        ret[1] = 0;

        BreakIterator iterator = BreakIterator.getCharacterInstance();
        iterator.setText(src);
        int next = iterator.following(begin);
        if (next == BreakIterator.DONE || next <= begin) {
            next = Math.min(begin + 1, src.length());
        }
        int length = Math.max(1, next - begin);

        if (needRotate(src, begin, length)) {
            ret[0] = (mFontMetricsInt.descent - mFontMetricsInt.ascent);
            ret[1] = mPaint.measureText(src, begin, begin + length);
        } else if (src.charAt(begin) == '\n') {
            ret[0] = mPaint.measureText("米");
        } else {
            ret[0] =  mPaint.measureText(src, begin, begin + length);
            ret[1] = mFontMetricsInt.descent - mFontMetricsInt.ascent;
        }

        return ret;
    }

    /**
     * Both edges report 0 for every column.
     */
    public int getLineLeft(int line) {
        return 0;
    }
    public int getLineRight(int line) {
        return 0;
    }
}
