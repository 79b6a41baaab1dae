/*
 * Draws text as vertical columns for vertical-mode models. onDraw asks VerticalStaticLayout for
 * line breaks and glyph sizes within the padded area. It then walks each shown column by code
 * point, placing glyphs from top to bottom. The Qinghe flag is only stored for callers. The CJK
 * spacing goes to the layout, and changing it redraws the view.
 */
package com.miui.lockscreeninfo;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * A BaseTextView that, when its model is in vertical mode, lays the text out in columns with
 * VerticalStaticLayout: columns run right to left, CJK glyphs stand upright and other glyphs are
 * turned a quarter turn. Horizontal models draw as a plain text view.
 */
public class VerticalTextView extends BaseTextView {

    protected final String TAG = getClass().getSimpleName();

    private boolean mIsQinghe;
    /** Spacing offset between glyphs of a column; the layout's multiplier is this plus 1. */
    private float mCJKVerticalSpace;

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsQinghe(boolean isQinghe) {
        mIsQinghe = isQinghe;
    }

    public boolean isQinghe() {
        return mIsQinghe;
    }

    public void setCJKVerticalSpace(float space) {
        mCJKVerticalSpace = space;
        invalidate();
    }

    public float getCJKVerticalSpacingMultiplier() {
        return mCJKVerticalSpace;
    }

    private boolean isVertical() {
        return mInfo != null && mInfo.isVerticalMode();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isVertical()) {
            super.onDraw(canvas);
            return;
        }
        CharSequence text = getText();
        TextPaint paint = getPaint();
        // The layout is rebuilt on every draw from the current text, size, spacing and text
        // colour, so nothing is cached between frames.
        paint.setColor(getCurrentTextColor());
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        VerticalStaticLayout layout = new VerticalStaticLayout(text, paint, width, height,
                getLineSpacingMultiplier(), getLineSpacingExtra(), mCJKVerticalSpace);
        float ascent = paint.getFontMetrics().ascent;
        float columnRight = getWidth() - getPaddingRight();
        int start = 0;
        for (int line = 0; line < layout.getShowedLineCount(); line++) {
            float columnWidth = layout.getLineMaxWidth();
            float y = getPaddingTop();
            // The last column runs to the end of the text; every other column ends one past its
            // break index.
            int end = line == layout.getLineCount() - 1 ? text.length() : layout.getLineBreak(line) + 1;
            int i = start;
            while (i < end && i < text.length()) {
                // Walks by code point, so a surrogate pair is drawn and advanced as one glyph.
                int codePoint = Character.codePointAt(text, i);
                int count = Character.charCount(codePoint);
                float[] wh = layout.getCharWH(text, i);
                // A newline is not drawn but still advances y by its height.
                if (text.charAt(i) != '\n') {
                    if (VerticalTextViewUtils.isCJKCharacter(codePoint)
                            || VerticalTextViewUtils.isEmojiCharacter(codePoint)) {
                        // x = columnRight - columnWidth/2 - glyph width/2 centres the upright
                        // glyph in its column, and y - ascent puts its top at y.
                        canvas.drawText(text, i, i + count, columnRight - (columnWidth + wh[0]) / 2, y - ascent, paint);
                    } else {
                        canvas.save();
                        // Rotated 90 degrees about the column centre at the glyph's top, so
                        // sideways text runs downward.
                        canvas.rotate(90, columnRight - columnWidth / 2, y);
                        canvas.drawText(text, i, i + count, columnRight - columnWidth / 2,
                                y - paint.getFontMetrics().descent + wh[0] / 2, paint);
                        canvas.restore();
                    }
                }
                y += wh[1] * layout.getCharSpacingMultiplier();
                i += count;
            }
            start = i;
            // For example, with width 100, no padding, columnWidth 40 and line spacing extra 10,
            // the first column ends at 100 and the next at 50.
            columnRight -= columnWidth + getLineSpacingExtra();
        }
    }
}
