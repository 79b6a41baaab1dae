/*
 * Lays children out horizontally and can draw them rotated 90 degrees, with an optional gradient
 * drawable composited over them as a mask. The rotation flag comes from the layout attribute or
 * from setV. onMeasure swaps the reported width and height, and dispatchDraw rotates the children
 * about the center. When an overlay is set, children and overlay are drawn into one offscreen
 * layer, so the blend mode acts only on the children's pixels.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.miui.aod.R;
import com.miui.aod.utils.CommonUtils;
import com.miui.keyguard.editor.utils.DeviceUtil;

public class RotateHorizontalLinearLayout extends LinearLayout {
    private Drawable mGradientOverlayDrawable;
    private boolean mIsV;

    public RotateHorizontalLinearLayout(Context context) {
        this(context, null);
    }

    public RotateHorizontalLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RotateHorizontalLinearLayout(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
        init();
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.rotated_horizontal_view, 0,
                0);
        // Index 0 of rotated_horizontal_view, where false keeps normal horizontal drawing.
        mIsV = typedArray.getBoolean(0,
                false);
        typedArray.recycle();
    }

    void init() {
        setOrientation(HORIZONTAL);
    }

    public void setV(boolean isV) {
        mIsV = isV;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mIsV) {
            // Children are measured as a horizontal row, then the size is reported with width and
            // height swapped, e.g. 300 by 80 becomes 80 by 300.
            setMeasuredDimension(
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int gradientLayerCount = -1;
        if (mGradientOverlayDrawable != null) {
            gradientLayerCount = canvas.saveLayer(0, 0, getMeasuredWidth(),
                    getMeasuredHeight(), null);
        }
        int layerCount = -1;
        if (mIsV) {
            layerCount = canvas.saveLayer(new RectF(0, 0, getMeasuredWidth(),
                    getMeasuredHeight()), null);
            // Rotates about the view's center. The inner layer is restored before the overlay is
            // drawn, so the overlay itself stays unrotated.
            canvas.rotate(90.0f, getMeasuredWidth() / 2.0f,
                    getMeasuredHeight() / 2.0f);
        }
        super.dispatchDraw(canvas);
        if (mIsV) {
            canvas.restoreToCount(layerCount);
        }
        if (gradientLayerCount > 0) {
            // With high text contrast the overlay is multiplied into the children. Otherwise
            // SRC_IN keeps overlay pixels only where children were drawn.
            if (DeviceUtil.INSTANCE.isHighTextContrastEnabled(getContext())) {
                CommonUtils.setXfermodeForDrawable(mGradientOverlayDrawable,
                        new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            } else {
                CommonUtils.setXfermodeForDrawable(mGradientOverlayDrawable,
                        new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }
            mGradientOverlayDrawable.setBounds(0, 0, getMeasuredWidth(),
                    getMeasuredHeight());
            mGradientOverlayDrawable.draw(canvas);
            canvas.restoreToCount(gradientLayerCount);
        }
    }

    public Drawable getGradientOverlayDrawable() {
        return mGradientOverlayDrawable;
    }

    public void setGradientOverlayDrawable(Drawable gradientDrawable) {
        mGradientOverlayDrawable = gradientDrawable;
    }
}
