/*
 * Applies size-specific text appearances and paddings to a one-line clock's time and date views.
 * setSize maps the size to three style resources, restyles each child text view that exists, and
 * then reads two padding dimensions from the clock style. setStyleInfo has to come first when
 * notification padding is wanted, since setSize reads it.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.common.StyleInfo;
import com.miui.keyguard.editor.utils.ViewUtil;

public class OnelineClockView extends FrameLayout {

    private StyleInfo mStyleInfo;

    public OnelineClockView(Context context) {
        super(context);
    }

    public OnelineClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyleInfo(StyleInfo styleInfo) {
        mStyleInfo = styleInfo;
    }

    public void setSize(int size) {
        int dateStyle = -1;
        int horizontalStyle = -1;
        int clockStyle = -1;
        // Sizes 2 and 4 share one style set and size 1 has another. Any other size leaves all
        // three at -1, so e.g. size 3 changes neither the text nor the padding.
        switch (size) {
            case 2:
            case 4:
                dateStyle = 2131951676;
                clockStyle = 2131951688;
                horizontalStyle = 2131951690;
                break;
            case 1:
                dateStyle = 2131951674;
                clockStyle = 2131951687;
                horizontalStyle = 2131951689;
                break;
        }
        if (dateStyle > 0) {
            // Copied into final locals because the lambdas need effectively final values, and the
            // style variables are reassigned above.
            int finalHorizontalStyle = horizontalStyle;
            ViewUtil.doIfNotNull((TextView) findViewById(R.id.aodClockTime), textView ->
                    textView.setTextAppearance(finalHorizontalStyle));
            int finalDateStyle = dateStyle;
            ViewUtil.doIfNotNull((TextView) findViewById(R.id.aodClockDate), textView -> {
                textView.setTextAppearance(finalDateStyle);
                textView.setTypeface(null);
            });
            ViewUtil.doIfNotNull((TextView) findViewById(R.id.aodClockDateLunar),
                    textView -> {
                        textView.setTextAppearance(finalDateStyle);
                        textView.setTypeface(null);
                    });
        }
        if (clockStyle > 0) {
            TypedArray a = getContext().obtainStyledAttributes(clockStyle,
                    R.styleable.oneline);
            // Indices 3 and 4 of the oneline styleable, read as dimensions, with 0 when absent.
            int topPadding = (int) a.getDimension(3, 0);
            int bottomPadding = (int) a.getDimension(4, 0);
            a.recycle();

            int topPaddingFinal = topPadding;
            // Notification styles replace the style's top padding with a fixed dimension, while
            // the bottom padding still comes from the style.
            if (mStyleInfo != null && mStyleInfo.isForAodNotification()) {
                topPaddingFinal = getContext().getResources().getDimensionPixelSize(2131165339);
            }
            setPadding(0, topPaddingFinal, 0, 0);
            int finalBottomPadding = bottomPadding;
            ViewUtil.doIfNotNull((TextView) findViewById(R.id.aodClockTime),
                    textView -> textView.setPadding(0, 0, 0,
                            finalBottomPadding));
        }
    }
}
