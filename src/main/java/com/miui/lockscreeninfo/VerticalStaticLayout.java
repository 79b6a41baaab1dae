/*
 * Measures text for vertical layout by walking code points and stacking them into columns no
 * taller than maxHeight. A column closes at a line feed or when the next glyph would overflow, and
 * each column's width, height and last character index are recorded. Characters that are not CJK,
 * emoji or control characters are treated as rotated: the font height becomes their column width
 * and their advance becomes their height. The constructor runs the measurement once; the resulting
 * total width and the number of columns that fit in maxWidth are then read through getters, and
 * getCharWH repeats the per-character rules for a single position.
 */
package com.miui.lockscreeninfo;

import android.graphics.Paint;
import android.text.TextPaint;

public class VerticalStaticLayout {
    /**
     * Stored as an offset from 1; getCharSpacingMultiplier adds 1 back, so 0 means no extra gap
     * between characters.
     */
    private float mCJKspacingMult;
    private final float mSpacingAdd;
    private final float mSpacingMult;
    private final TextPaint mPaint;
    private final Paint.FontMetricsInt mFontMetricsInt;

    private int[] mLineBreakIndex;
    private int mLineCount;
    private final int mMaxHeight;
    private final int mMaxWidth;
    private float mLineMaxHeight;
    private float mLineMaxWidth;
    private float mTotalWidth;

    private int mShowedLineCount = 0;
    private int mDescent = 0;

    private int mWidth;
    private float[] mLineWidths;
    private final CharSequence mText;
    private float[] mLineHeights;

    public VerticalStaticLayout(CharSequence text, TextPaint paint, int maxWidth, int maxHeight, float spacingMult, float spacingAdd, float mCJKspacingMult) {
        mText = text;
        mPaint = paint;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mSpacingMult = spacingMult;
        mSpacingAdd = spacingAdd;
        this.mCJKspacingMult = mCJKspacingMult;
        mFontMetricsInt = paint.getFontMetricsInt();
        measureDimentions();
    }

    private void measureDimentions() {
        mLineMaxHeight = 0.0f;
        mLineCount = 0;
        // Every column holds at least one code point, so text length + 1 slots are enough for the
        // per-column arrays.
        mLineWidths = new float[(mText.length() + 1)];
        mLineBreakIndex = new int[(mText.length() + 1)];
        mLineHeights = new float[(mText.length() + 1)];
        mLineMaxWidth = 0.0f;
        float preCharHeight = 0.0f;
        float curLineHeight = 0.0f;
        int charIndex = 0;
        int curIndex = 0;
        int preCharCount = 1;
        // start stays 1 only for the first character, so no inter-character gap is added before
        // it.
        int start = 1;
        while (charIndex < mText.length()) {
            int codePoint = Character.codePointAt(mText, charIndex);
            int charCount = Character.charCount(codePoint);
            boolean isWhitespace = Character.isWhitespace(codePoint);
            float curCharWidth;
            float curCharHeight;
            if (needRotate(codePoint)) {
                // Rotated characters take the font height as column width and their advance as height
                curCharWidth = mFontMetricsInt.descent - mFontMetricsInt.ascent;
                if (isWhitespace) {
                    // A rotated whitespace character is given half the advance of the reference
                    // glyph '一' as its height.
                    curCharHeight = mPaint.measureText("一") / 2.0f;
                } else {
                    curCharHeight = mPaint.measureText(mText, charIndex, charIndex + charCount);
                }
                mDescent = mFontMetricsInt.descent;
            } else if (mText.charAt(charIndex) == '\n') {
                // A line feed takes no height but still has the reference glyph's width, so an
                // empty column keeps a visible width.
                curCharWidth = mPaint.measureText("一");
                curCharHeight = 0.0f;
            } else if (VerticalTextViewUtils.isEmojiCharacter(codePoint)) {
                curCharWidth = mPaint.measureText("一");
                curCharHeight = (float) (mFontMetricsInt.descent - mFontMetricsInt.ascent);
            } else {
                curCharWidth = mPaint.measureText(mText, charIndex, charIndex + charCount);
                curCharHeight = (float) (mFontMetricsInt.descent - mFontMetricsInt.ascent);
            }
            // The gap before a glyph is (multiplier - 1) times the previous glyph's height; for
            // example an offset of 0.1, a previous height of 40, a current height of 40 and a
            // running height of 120 give 4 + 40 + 120 = 164.
            float nextLineHeight = (start == 0 ? (getCharSpacingMultiplier() - 1.0f) * preCharHeight : 0.0f) + curCharHeight + curLineHeight;
            // The glyph joins the current column if it fits and is not a line feed; a line feed at
            // index 0 is treated as fitting, so it does not produce an empty first column.
            if (!(nextLineHeight > ((float) mMaxHeight)) && (mText.charAt(charIndex) != '\n' || charIndex == 0)) {
                if (mLineMaxHeight < nextLineHeight) {
                    mLineMaxHeight = nextLineHeight;
                }
                start = 0;
                curLineHeight = nextLineHeight;
            } else {
                // Column is full or a line feed was met: close the current column
                if (mLineMaxHeight < curLineHeight) {
                    mLineMaxHeight = curLineHeight;
                }
                mLineHeights[curIndex] = Math.min(curLineHeight, (float) mMaxHeight);
                if (mText.charAt(charIndex) == '\n') {
                    // The break index is the line feed itself, or otherwise the start of the
                    // previous code point, which is the last character kept in the column.
                    mLineBreakIndex[curIndex] = charIndex;
                } else {
                    mLineBreakIndex[curIndex] = charIndex - preCharCount;
                }
                // mWidth first sums raw column widths; this is replaced by the spaced width when
                // there is more than one column.
                mWidth = (int) (((float) mWidth) + mLineWidths[curIndex]);
                curIndex++;
                // The new column starts with the current glyph's height and no gap in front of it.
                curLineHeight = curCharHeight;
            }
            // A column is as wide as its widest glyph.
            if (mLineWidths[curIndex] < curCharWidth) {
                mLineWidths[curIndex] = curCharWidth;
                mLineMaxWidth = Math.max(curCharWidth, mLineMaxWidth);
            }
            charIndex += charCount;
            if (charIndex >= mText.length()) {
                // The final column is closed here because no later character triggers the break
                // branch.
                mWidth = (int) (((float) mWidth) + mLineWidths[curIndex]);
                mLineHeights[curIndex] = Math.min(curLineHeight, (float) mMaxHeight);
            }
            preCharCount = charCount;
            preCharHeight = curCharHeight;
        }
        if (mText.length() > 0) {
            // Empty text leaves mLineCount at 0.
            mLineCount = curIndex + 1;
            mLineBreakIndex[curIndex] = mText.length() - preCharCount;
        }
        if (mLineCount > 1) {
            mWidth = (int) getWidth(mLineCount);
        }
        mTotalWidth = (float) mWidth;
        mShowedLineCount = getShowedLineN();
    }

    public int getShowedLineN() {
        int n = mLineCount;
        // Drops trailing columns until the width fits. For example, with three columns 40 wide, a
        // multiplier of 1 and an add of 10, the width is 140; with maxWidth 100 it drops to 2
        // columns at 90. This also updates mTotalWidth as a side effect.
        while (mTotalWidth > ((float) mMaxWidth) && n > 0) {
            n--;
            mTotalWidth = getWidth(n);
        }
        return n;
    }

    private float getWidth(int n, float lineMaxWidth) {
        float width = 0.0f;
        if (n >= 1) {
            width = mLineWidths[0];
            int i = 1;
            while (i < n) {
                // Each column after the first adds its scaled gap, spacingAdd, and the widest
                // column's width, so every column after the first is counted at the same width.
                width = width + ((mSpacingMult - 1.0f) * mLineWidths[i] + mSpacingAdd) + lineMaxWidth;
                i++;
            }
        }
        return width;
    }

    public float getWidth(int n) {
        return getWidth(n, mLineMaxWidth);
    }

    private boolean needRotate(int codePoint) {
        return !VerticalTextViewUtils.isCJKCharacter(codePoint) &&
                !VerticalTextViewUtils.isEmojiCharacter(codePoint) &&
                !VerticalTextViewUtils.isControlCharactor(codePoint);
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

    public float getHeight(int lineIndex) {
        // Indices outside the array yield 0 instead of throwing.
        if (lineIndex < mLineHeights.length && lineIndex >= 0) {
            return mLineHeights[lineIndex];
        }
        return 0.0f;
    }

    public int getLineBreak(int lineIndex) {
        if (lineIndex < mLineBreakIndex.length && lineIndex >= 0) {
            return mLineBreakIndex[lineIndex];
        }
        return 0;
    }

    public float getCharSpacingMultiplier() {
        return mCJKspacingMult + 1.0f;
    }

    /**
     * Returns {width, height} for the code point at start using the same rules as the measurement
     * loop; a line feed has height 0, and a rotated character also updates mDescent.
     */
    public float[] getCharWH(CharSequence text, int start) {
        float[] end = new float[]{0.0f, 0.0f};
        float width;
        float height = 0.0f;
        int codePoint = Character.codePointAt(text, start);
        int charCount = Character.charCount(codePoint);
        boolean isWhitespace = Character.isWhitespace(codePoint);
        if (needRotate(codePoint)) {
            width = mFontMetricsInt.descent - mFontMetricsInt.ascent;
            if (isWhitespace) {
                height = mPaint.measureText("一") / 2.0f;
            } else {
                height = mPaint.measureText(mText, start, start + charCount);
            }
            mDescent = mFontMetricsInt.descent;
        } else if (text.charAt(start) == '\n') {
            width = mPaint.measureText("一");
        } else if (VerticalTextViewUtils.isEmojiCharacter(codePoint)) {
            width = mPaint.measureText("一");
            height = (float) (mFontMetricsInt.descent - mFontMetricsInt.ascent);
        } else {
            width = mPaint.measureText(text, start, start + charCount);
            height = (float) (mFontMetricsInt.descent - mFontMetricsInt.ascent);
        }
        end[0] = width;
        end[1] = height;
        return end;
    }
}
