/*
 * Draws one doodle graphic as three stacked layers, background, text and filament, taken from a
 * TinyDoodleViewCache and each painted in a single color. setStyle picks the three colors and a
 * language from a style table; the language selects which text drawable the cache returns. The
 * orientation used for all three lookups stays 0, since nothing in this class changes it. Every
 * setter invalidates, and drawing does nothing until a cache is set and reports itself
 * initialized.
 */
package com.miui.clock.tiny.doodle;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

public class TinyDoodleView extends View {

    private int bgColor = Color.GREEN;
    private int filamentColor = Color.BLUE;
    private int textColor = Color.RED;
    /**
     * Used only as the paint of the offscreen layer in drawToCanvas.
     */
    private Paint paint = new Paint();

    private TinyDoodleViewCache tinyDoodleViewCache;

    /**
     * Density at construction; a configuration change to a different density triggers a redraw.
     */
    private int mDensityDpi;

    private int curLanguage = 1;
    private int curOrientation = 0;

    public TinyDoodleView(Context context) {
        this(context, null);
    }

    public TinyDoodleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public TinyDoodleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        mDensityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public TinyDoodleViewCache getTinyDoodleViewCache() {
        return tinyDoodleViewCache;
    }

    public void setTinyDoodleViewCache(TinyDoodleViewCache tinyDoodleViewCache) {
        this.tinyDoodleViewCache = tinyDoodleViewCache;
        // Setting null does not redraw; the old image stays until the next invalidate, after which
        // drawToCanvas draws nothing.
        if (this.tinyDoodleViewCache != null) {
            invalidate();
        }
    }


    public void setStyle(int style) {
        final DoodleStyle.TinyDoodleViewStyle colorStyle
                = DoodleStyle.doodleViewColorStyles[style % DoodleStyle.doodleViewColorStyles.length];
        setBgColor(colorStyle.getBgColor());
        setFilamentColor(colorStyle.getFilamentColor());
        setTextColor(colorStyle.getTextColor());
        setCurLanguage(colorStyle.getLanguage());
    }

    public int getFilamentColor() {
        return filamentColor;
    }

    public void setFilamentColor(int filamentColor) {
        this.filamentColor = filamentColor;
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.d("TinyMiuiClockView.TinyDoodleView", "onConfigurationChanged: ");
        super.onConfigurationChanged(newConfig);
        int densityDpi = newConfig.densityDpi;
        if (mDensityDpi != densityDpi) {
            mDensityDpi = densityDpi;
            invalidate();
        }
    }

    public void drawToCanvas(Canvas canvas, int w, int h){
        if (tinyDoodleViewCache == null || !tinyDoodleViewCache.isInit()) {
            Log.i("TinyMiuiClockView.TinyDoodleView",
                    "onDraw: tinyDoodleViewCache == null is" + (tinyDoodleViewCache == null));
            return;
        }
        // Layers are composed in an offscreen layer of w by h and restored in one step at the end;
        // each later drawable is painted over the earlier ones, so the filament ends on top.
        int saveLayer = canvas.saveLayer(0, 0, w, h, paint, Canvas.ALL_SAVE_FLAG);
        Drawable bgVectorDrawable = getBgDrawable();
        if (bgVectorDrawable != null) {
            // Bounds are reset on every draw, so the same cached drawable can be drawn at any w
            // and h.
            bgVectorDrawable.setBounds(0, 0, w, h);
            // SRC_IN with a solid color keeps the drawable's alpha shape and fills it with
            // bgColor; the text and filament below work the same way.
            bgVectorDrawable.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
            // 绘制到输入的canvas
            bgVectorDrawable.draw(canvas);
        }

        // 文字
        Drawable textDrawable = getTextDrawable();
        if (textDrawable != null) {
            textDrawable.setBounds(0, 0, w, h);
            textDrawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            // 绘制到输入的canvas
            textDrawable.draw(canvas);
        }
        // 丝带
        Drawable filament = getFilament();
        if (filament != null) {
            filament.setBounds(0, 0, w, h);
            filament.setColorFilter(filamentColor, PorterDuff.Mode.SRC_IN);
            // 绘制到输入的canvas
            filament.draw(canvas);
        }
        canvas.restoreToCount(saveLayer);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawToCanvas takes an explicit size so it can also render onto another canvas; here it
        // uses the view's own size.
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        drawToCanvas(canvas, viewWidth, viewHeight);
    }


    public int getCurLanguage() {
        return curLanguage;
    }

    public void setCurLanguage(@IntRange int curLanguage) {
        this.curLanguage = curLanguage;
        invalidate();
    }

    public int getCurOrientation(){
        return curOrientation;
    }

    private  Drawable getBgDrawable() {
        if (tinyDoodleViewCache != null && tinyDoodleViewCache.isInit()) {
            // Each of the three getters returns null when the cache is missing or not initialized,
            // and drawToCanvas skips null layers.
            return tinyDoodleViewCache.getBgDrawable(curOrientation);
        } else {
            return null;
        }
    }

    private  Drawable getTextDrawable() {
        if (tinyDoodleViewCache != null && tinyDoodleViewCache.isInit()) {
            return tinyDoodleViewCache.getTextBg(curOrientation, getCurLanguage());
        } else {
            return null;
        }
    }

    private  Drawable getFilament() {
        if (tinyDoodleViewCache != null && tinyDoodleViewCache.isInit()) {
            return tinyDoodleViewCache.getFilament(curOrientation);
        } else {
            return null;
        }
    }
}
