/*
 * Frame for one history item that shows a checkbox in edit mode, dims its content when in edit
 * mode but not checkable, and draws a rounded border, adding a mask while checked. onFinishInflate
 * finds the checkbox and applies the current mode with force set, so every method that uses
 * mCheckBox needs inflation to have finished first.
 */
package com.miui.aod.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.aod.Utils;
import com.miui.aod.util.DeviceInfo;

import miuix.mgl.R;

public class HistoryItemView extends FrameLayout {

    /**
     * Reused border rectangle, so dispatchDraw allocates nothing per frame.
     */
    private final RectF mRectF = new RectF();
    private static final float sCornerRadius = DeviceInfo.dp2Px(17);
    private boolean mCanBeChecked = true;
    private boolean mEditMode = false;
    private CheckBox mCheckBox;
    private Paint mPaint;
    private Paint mMaskPaint;

    public HistoryItemView(@NonNull Context context) {
        this(context, null);
    }

    public HistoryItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistoryItemView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCheckBox = findViewById(R.id.checkbox);
        // Force is needed because the fields already hold these values, and the early return would
        // otherwise skip setting the checkbox visibility and child alpha.
        setEditMode(mEditMode, mCanBeChecked, true);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mCheckBox.setOnCheckedChangeListener(listener);
    }

    public void setEditMode(boolean editMode, boolean canBeChecked) {
        setEditMode(editMode, canBeChecked, false);
    }

    public void setEditMode(boolean editMode, boolean canBeChecked, boolean force) {
        // Nothing is updated when both flags are unchanged and force is false.
        if (mEditMode == editMode && mCanBeChecked == canBeChecked && !force) {
            return;
        }
        mEditMode = editMode;
        mCanBeChecked = canBeChecked;
        // The checkbox is shown only in edit mode for a checkable item.
        mCheckBox.setVisibility(mEditMode && mCanBeChecked ? VISIBLE : GONE);
        // Edit mode with a non-checkable item dims every child and the foreground to 0.4; the
        // foreground takes an integer alpha, so 0.4 times 255 is cast to 102.
        boolean disable = mEditMode && !mCanBeChecked;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            child.setAlpha(disable ? 0.4f : 1f);
        }
        Drawable foreground = getForeground();
        if (foreground != null) {
            foreground.setAlpha((int) ((disable ? 0.4f : 1f) * 255f));
        }
    }

    public void setCheckBoxState(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Paints are created on the first draw and reused afterwards.
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(Color.parseColor("#262626"));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(Utils.getImageShowStrokeWidth());
        }

        float strokeWidth = mPaint.getStrokeWidth();
        Rect clipBounds = canvas.getClipBounds();
        // The border rectangle is inset by half the stroke width so the stroke stays inside the
        // clip; with a 4 px stroke, each edge moves in by 2 px.
        mRectF.set(clipBounds.left + strokeWidth / 2,
                clipBounds.top + strokeWidth / 2,
                clipBounds.right - strokeWidth / 2,
                clipBounds.bottom - strokeWidth / 2);
        // The mask follows the checkbox state read at draw time and covers the full clip bounds
        // under the border.
        if (mCheckBox.isChecked()) {
            if (mMaskPaint == null) {
                mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mMaskPaint.setColor(Color.parseColor("#4D000000"));
                mMaskPaint.setStyle(Paint.Style.FILL);
            }
            canvas.drawRoundRect(clipBounds.left, clipBounds.top,
                    clipBounds.right, clipBounds.bottom,
                    sCornerRadius, sCornerRadius, mMaskPaint);
        }
        // The border is drawn last, above the children and the mask.
        canvas.drawRoundRect(mRectF, sCornerRadius, sCornerRadius, mPaint);
    }
}
