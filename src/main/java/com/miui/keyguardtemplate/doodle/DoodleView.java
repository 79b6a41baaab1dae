/*
 * Draws the doodle clock's text art. A caller renders the style's art with preLoadBitmap, which
 * reads no view state, and passes the bitmap to setDoodleBitmap. onDraw then scales the bitmap to
 * fit and tints it through the paint's colour filter, so a colour change needs no new bitmap.
 * Until a bitmap arrives, or once it is recycled, nothing is drawn.
 */
package com.miui.keyguardtemplate.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.miui.aod.R;

/**
 * The doodle text of the doodle clock: the art of the chosen style (1 Chinese, 2 multilingual)
 * drawn centred and fitted into the view, in the doodle colour. The art is decoded off the main
 * thread by preLoadBitmap and handed over with setDoodleBitmap.
 */
public class DoodleView extends View {

    public static final int STYLE_CHINESE = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mDst = new RectF();
    private Bitmap mBitmap;
    private int mStyle;

    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDoodleColor(int color) {
        // SRC_IN keeps the art's alpha and replaces its colour, so opaque pixels take color and
        // transparent ones stay clear.
        mPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        invalidate();
    }

    /**
     * Renders the art of style into a bitmap of its own size; null when the art can't be had.
     * Safe to call on a worker thread.
     */
    public Bitmap preLoadBitmap(Context context, int style) {
        Drawable drawable = ContextCompat.getDrawable(context,
                style == STYLE_CHINESE ? R.drawable.doodle_text_zh : R.drawable.doodle_text_en);
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        // ARGB_8888 keeps the transparency the tint depends on.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Bitmap and style are stored together, so getStyle tells which art is shown.
     */
    public void setDoodleBitmap(Bitmap bitmap, int style) {
        mBitmap = bitmap;
        mStyle = style;
        invalidate();
    }

    public int getStyle() {
        return mStyle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = mBitmap;
        if (bitmap == null || bitmap.isRecycled() || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Fit inside the view keeping the aspect ratio, centred.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        // For example, a 300x100 view and a 600x100 bitmap give scale min(0.5, 1) = 0.5, an image
        // of 300x50, and mDst (0, 25, 300, 75). mDst is reused, so drawing allocates nothing.
        mDst.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        // A null source rect draws the whole bitmap.
        canvas.drawBitmap(bitmap, (Rect) null, mDst, mPaint);
    }
}
