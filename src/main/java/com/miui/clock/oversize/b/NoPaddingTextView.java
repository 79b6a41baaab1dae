package com.miui.clock.oversize.b;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.miui.clock.MiuiTextGlassView;

/**
 * Removes the font's built-in leading above the ascent and below the descent, so the view's height
 * hugs the glyph box.
 */
public class NoPaddingTextView extends MiuiTextGlassView {
    private final Paint.FontMetricsInt fontMetricsInt = new Paint.FontMetricsInt();

    public NoPaddingTextView(Context context) {
        super(context);
    }

    public NoPaddingTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoPaddingTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint paint = getPaint();
        paint.getFontMetricsInt(fontMetricsInt);
        // Font top and ascent are negative, so each gap is zero or less. For example, top -60 and
        // ascent -50 give a top padding of -10. It is recomputed on every measure so text size
        // changes take effect.
        int top = fontMetricsInt.top - fontMetricsInt.ascent;
        int bottom = fontMetricsInt.descent - fontMetricsInt.bottom;
        setPadding(getPaddingStart(), top, getPaddingEnd(), bottom);
        // Padding must be set before super.onMeasure so this pass already uses it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
