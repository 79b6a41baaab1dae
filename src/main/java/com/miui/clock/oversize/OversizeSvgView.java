/*
 * Shows one clock digit as a tinted vector drawable. Callers chain setFontStyle, setTextColor and
 * setIndex, then call build. build takes the style's user-defined resource array if it has
 * entries, and the style's SVG array otherwise. It loads the entry at the index, tints it, hands
 * it to the listener and displays it. updateColor retints the drawable already shown without
 * reloading it.
 */
package com.miui.clock.oversize;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.miui.clock.module.BaseFontStyle;
import com.miui.clock.module.FontNeumaticCompressedB;

public class OversizeSvgView extends AppCompatImageView {

    private int mTextColor;
    /**
     * Default style, so build still has resources if setFontStyle is never called.
     */
    private BaseFontStyle mFontStyle = new FontNeumaticCompressedB();
    /**
     * Position in the resource array read by build; it must be within that array's bounds, since
     * build indexes it directly.
     */
    private int mIndex;
    private OnDrawableChangeListener onDrawableChangeListener;

    public OversizeSvgView(Context context) {
        super(context);
    }

    public OversizeSvgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OversizeSvgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Like the other two setters, this only stores the value and returns this for chaining; what
     * is shown changes on the next build.
     */
    public OversizeSvgView setFontStyle(BaseFontStyle baseFontStyle){
        mFontStyle = baseFontStyle;
        return this;
    }

    public OversizeSvgView setTextColor(int textColor){
        mTextColor = textColor;
        return this;
    }

    public OversizeSvgView setIndex(int index){
        mIndex = index;
        return this;
    }

    /**
     * The color is also stored, so a later build keeps the new tint instead of the old one.
     */
    public void updateColor(int primaryColor){
        mTextColor = primaryColor;
        Drawable drawable = getDrawable();
        if(drawable != null){
            setColor(drawable, primaryColor);
        }
    }

    public void build(){
        int[] resources = mFontStyle.getUserDefinedResources();
        // A null or empty user-defined array falls back to the style's SVG resources, e.g. index 3
        // then loads getSvgResource()[3].
        if (resources == null || resources.length == 0) {
            resources = mFontStyle.getSvgResource();
        }
        Drawable drawable = ContextCompat.getDrawable(getContext(), resources[mIndex]);
        setColor(drawable, mTextColor);
        // The listener receives the drawable already tinted, before it is set on the view.
        if (onDrawableChangeListener != null) {
            onDrawableChangeListener.onChange(drawable);
        }
        setImageDrawable(drawable);
    }

    public interface OnDrawableChangeListener{
        void onChange(Drawable drawable);
    }

    public void setOnDrawableChangeListener(OnDrawableChangeListener onDrawableChangeListener) {
        this.onDrawableChangeListener = onDrawableChangeListener;
    }

    private void setColor(Drawable drawable, int color){
        drawable.setTint(color);
    }

}
