/*
 * A MessageView that cannot be closed and shows a tappable arrow icon after its message, mirrored
 * for right-to-left locales. Any click listener set on the view is also set on the arrow, so
 * tapping either one runs the same handler.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.LayoutDirection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.text.TextUtilsCompat;

import java.util.Locale;

import miuix.animation.Folme;
import miuix.miuixbasewidget.widget.MessageView;

public class MessageArrowView extends MessageView {
    /**
     * Created in the constructor, before any setter below can run.
     */
    ImageView imageView;

    public MessageArrowView(Context context) {
        this(context, null);
    }

    public MessageArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClosable(false);
        addArrowIcon();
    }

    private void addArrowIcon() {
        imageView = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        imageView.setBackgroundResource(2131233845);
        // The direction comes from the default locale, not from the view. In RTL the arrow is
        // rotated 180 degrees and its gap moves to the right margin.
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == LayoutDirection.RTL) {
            layoutParams.rightMargin = getResources().getDimensionPixelSize(2131168348);
            imageView.setRotation(180);
        } else {
            layoutParams.leftMargin = getResources().getDimensionPixelSize(2131168348);
        }
        addView(imageView, layoutParams);
        // Adds Folme touch feedback to the arrow alone.
        Folme.useAt(imageView).touch().handleTouchOf(imageView);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        imageView.setOnClickListener(onClickListener);
    }

    public void setMarginArrowLeft(int left) {
        // Only the left margin changes; in RTL the gap set in addArrowIcon lives in the right
        // margin. The cast holds because the arrow was added with LinearLayout params.
        ViewGroup.MarginLayoutParams viewGroup = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        viewGroup.leftMargin = left;
    }

    public void setContentDes(String s) {
        if (imageView != null) {
            imageView.setContentDescription(s);
        }
    }
}
