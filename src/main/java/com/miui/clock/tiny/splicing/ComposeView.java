/*
 * Paints three drawables, a dark strip, a tinted camera area and a clock background, into one
 * offscreen layer, sized from dimension resources multiplied by a scale factor. onAttachedToWindow
 * calls init, which loads the drawables and scaled sizes once, so the scale must be set before the
 * view is attached. onDraw then only sets bounds and draws. mRotation picks both the resource set
 * loaded in init and the bounds used in onDraw, so the two methods must read the same value.
 */
package com.miui.clock.tiny.splicing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.miui.clock.tiny.R;

public class ComposeView extends View {
    private Paint paint;
    private Drawable cameraAreaDrawable;
    private Drawable clockAreaBgDrawable;
    private Drawable darkPlaceDrawable;

    /**
     * Tint applied to the camera-area drawable in onDraw; the constructor starts it at red.
     */
    @ColorInt private int cameraHeadColor;

    private int camera_head_area_height;
    private int camera_head_area_width;
    private Context mContext;
    private int darkPlaceHeight;
    private int cameraHeadMarginLeft;
    private int cameraHeadMarginTop;
    private int darkPlaceMarginLeft;
    private int clockBgHeight;
    private int mRotation;
    /**
     * Multiplier for every size read through getDimen; 0 or a negative value counts as unset and
     * init replaces it with 1.
     */
    private float mScale;
    private int clockBgMarginLeftRotation1;
    private int clockBgMarginLeftRotation2;
    private int clockBgHeightRotation1;
    private int type;

    /**
     * All constructors end here, but the drawables are not loaded yet, so drawing depends on init
     * having run.
     */
    public ComposeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        paint = new Paint();
        cameraHeadColor = Color.RED;
        mRotation = 0;
        mContext = context;
    }

    @ColorInt
    public int getCameraHeadColor() {
        return cameraHeadColor;
    }

    public void setCameraHeadColor(@ColorInt int cameraHeadColor) {
        this.cameraHeadColor = cameraHeadColor;
        invalidate();
    }

    public ComposeView(Context context) {
        this(context, null);
    }

    public ComposeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only sizes loaded afterwards use this value, because init reads it.
     */
    public void setScale(float scale) {
        mScale = scale;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCurOrientation(int rotation) {
        Log.d("ComposeView", "setCurOrientation");
    }

    public void init() {
        init(this.mRotation);
    }

    private void init(int rotation) {
        if(mScale <= 0) {
            mScale = 1;
        }
        // Each branch loads only its own size fields; the other branch's fields keep whatever they
        // held before, 0 if never loaded.
        if (rotation == 0) {
            cameraAreaDrawable = ContextCompat.getDrawable(mContext,
                    R.drawable.composeview_camera_area0);
            darkPlaceDrawable = ContextCompat.getDrawable(mContext,
                    R.drawable.composeview_dark_place0);
            clockAreaBgDrawable = ContextCompat.getDrawable(mContext,
                    R.drawable.composeview_clock_area_bg0);
            darkPlaceHeight = (int) getDimen(R.dimen.composeview_dark_place_height);

            camera_head_area_width = (int) getDimen(R.dimen.camera_head_area_width);

            camera_head_area_height = (int) getDimen(R.dimen.camera_head_area_height);

            clockBgMarginLeftRotation1 = (int) getDimen(R.dimen.composeview_clock_margin_left);

            clockBgHeightRotation1 = (int) getDimen(R.dimen.composeview_clock_bg_height);
        } else {
            cameraAreaDrawable = ContextCompat.getDrawable(mContext,
                    R.drawable.composeview_camera_area2);
            darkPlaceDrawable = ContextCompat.getDrawable(mContext,
                    R.drawable.composeview_dark_place2);
            clockAreaBgDrawable = ContextCompat.getDrawable(mContext,
                    R.drawable.composeview_clock_area_bg2);
            cameraHeadMarginLeft = (int) getDimen(R.dimen.camera_head_margin_left);

            cameraHeadMarginTop = (int) getDimen(R.dimen.camera_head_margin_top);

            darkPlaceMarginLeft = (int) getDimen(R.dimen.composeview_dark_place_margin_left);

            clockBgMarginLeftRotation2 = (int) getDimen(R.dimen.camera_head_margin_left);

            clockBgHeight = (int) getDimen(R.dimen.composeview_clockBgHeight);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The whole view is drawn into a separate layer, and restoreToCount merges the finished
        // result back onto the canvas.
        int saveLayer = canvas.saveLayer(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), this.paint, 31);
        if (mRotation == 0) {
            // At rotation 0 the dark strip spans the full width at darkPlaceHeight and the camera
            // area sits in the top-left corner.
            darkPlaceDrawable.setBounds(0, 0, getWidth(), darkPlaceHeight);
            darkPlaceDrawable.draw(canvas);
            cameraAreaDrawable.setBounds(0, 0, camera_head_area_width, camera_head_area_height);
            clockAreaBgDrawable.setBounds(clockBgMarginLeftRotation1, 0, getWidth(), clockBgHeightRotation1);
        } else {
            // At other rotations the dark strip and camera area are shifted by their margins and
            // stretch to the bottom-right corner.
            darkPlaceDrawable.setBounds(darkPlaceMarginLeft, 0, getWidth(), getHeight());
            darkPlaceDrawable.draw(canvas);
            cameraAreaDrawable.setBounds(cameraHeadMarginLeft, cameraHeadMarginTop, getWidth(), getHeight());
            clockAreaBgDrawable.setBounds(clockBgMarginLeftRotation2, 0, getWidth(), clockBgHeight);
        }
        // SRC_IN keeps the drawable's alpha shape and replaces its colour with cameraHeadColor.
        // The clock background is drawn afterwards, so it covers any overlap.
        cameraAreaDrawable.setColorFilter(cameraHeadColor, PorterDuff.Mode.SRC_IN);
        cameraAreaDrawable.draw(canvas);
        clockAreaBgDrawable.draw(canvas);
        canvas.restoreToCount(saveLayer);
    }

    private float getDimen(int dimenId) {
        // Example: a 41px dimension at scale 1.5 gives 61.5, and callers cast this to int, which
        // gives 61.
        return mContext.getResources().getDimensionPixelSize(dimenId) * mScale;
    }
}
