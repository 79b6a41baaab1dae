/*
 * Lays out the regular, non-AOD pet clock. The view fills its parent, and the clock block and pet
 * image are placed with margins that depend on the rotation. At rotation 0 the clock block is
 * shrunk by the ratio of the small time width to the normal time width, and the week text is
 * enlarged to make up for it. setClockStyleInfo positions the image using the rotation stored in
 * the clock info, while initClockView receives the rotation as an argument.
 */
package com.miui.clock.tiny.pets.interactive;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockInfo;
import com.miui.clock.tiny.model.TinyClockViewType;
import com.miui.clock.utils.FontUtils;

public class InteractivePetsClock extends InteractivePetsClockBase {

    private ImageView petsImage;

    public InteractivePetsClock(Context context) {
        super(context);
    }

    public InteractivePetsClock(Context context, AttributeSet set) {
        super(context, set);
    }

    public InteractivePetsClock(Context context, AttributeSet set, int style) {
        super(context, set, style);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The pet image is the view with id svg_container.
        petsImage = findViewById(R.id.svg_container);
    }

    @Override
    public void setClockStyleInfo(TinyClockInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        initPetsImage();
    }

    @Override
    public View getIClockView(TinyClockViewType type) {
        switch (type) {
            case TIME_ACCESSIBILITY:
                return clockView.mTimeDesc;
            case IMAGE_CONTAINER:
                return petsImage;
            default:
                return super.getIClockView(type);
        }
    }

    @Override
    protected void initClockView(int rotation) {
        boolean isRotation0 = rotation == 0;
        Guideline guideline = clockView.findViewById(R.id.guideline);
        guideline.setGuidelinePercent(0.5f);

        // Edits the clock view's existing params in place, which requires them to be
        // ConstraintLayout params.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) clockView.getLayoutParams();
        layoutParams.width = getDimen(R.dimen.tiny_pets_width);
        layoutParams.height = getDimen(R.dimen.tiny_pets_height);
        layoutParams.leftToLeft = 0;
        layoutParams.topToTop = 0;
        int marginLeftResId = isRotation0 ? R.dimen.tiny_pets_rotation_0_margin_left : R.dimen.tiny_pets_rotation_180_margin_left;
        layoutParams.setMargins(getDimen(marginLeftResId),
                getDimen(R.dimen.tiny_pets_rotation_0_margin_top), 0, 0);
        clockView.setLayoutParams(layoutParams);

        // At rotation 0 the clock block shrinks toward its top-left corner, so it stays pinned at
        // its margins.
        if (isRotation0) {
            clockView.setPivotX(0f);
            clockView.setPivotY(0f);
            clockView.setScaleX(getSmallScaleMultiple());
            clockView.setScaleY(getSmallScaleMultiple());
            TextView week = clockView.findViewById(R.id.week);
            int weekTextSizeId = FontUtils.isTibetan(getContext()) ? R.dimen.tiny_interactive_pets_week_tibetan_text_size_0 : R.dimen.tiny_interactive_pets_week_text_size_0;
            // The text size is divided by the same multiple the view is scaled by, so the week
            // text appears at its resource size. Example: with a multiple of 0.8, 20 px is set as
            // 25 px and drawn at 20 px. Tibetan uses its own size resource.
            week.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(weekTextSizeId) * 1.0f / getSmallScaleMultiple());
        } else {
            // For other rotations the pivot moves to the centre and the scale returns to 1,
            // undoing any earlier rotation-0 shrink.
            clockView.setPivotX(layoutParams.width / 2f);
            clockView.setPivotY(layoutParams.height / 2f);
            clockView.setScaleX(1f);
            clockView.setScaleY(1f);
        }

    }

    @Override
    public TinyClockInfo getClockStyleInfo() {
        return mClockInfo;
    }

    @Override
    public void initSelf(int rotation) {
        // The clock fills its parent in both directions, whatever the rotation.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.width = LayoutParams.MATCH_PARENT;
    }

    private void initPetsImage() {
        // Reads the rotation from mClockInfo, so it needs the clock info to be set. The image
        // width and height reuse the AOD image dimensions, while the margins come from the regular
        // per-rotation resources.
        boolean isRotation0 = mClockInfo.getRotation() == 0;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) petsImage.getLayoutParams();
        layoutParams.width = getDimen(R.dimen.tiny_aod_interactive_pets_image_width);
        layoutParams.height = getDimen(R.dimen.tiny_aod_interactive_pets_image_height);
        layoutParams.topToTop = 0;
        layoutParams.leftToLeft = 0;
        int marginLeftResId = isRotation0 ? R.dimen.tiny_interactive_pets_image_margin_left_0 : R.dimen.tiny_interactive_pets_image_margin_left_180;
        int marginTopResId = isRotation0 ? R.dimen.tiny_interactive_pets_image_margin_top_0 : R.dimen.tiny_interactive_pets_image_margin_top_180;
        layoutParams.setMargins(getDimen(marginLeftResId), getDimen(marginTopResId), 0, 0);
        petsImage.setLayoutParams(layoutParams);
    }

    private float getSmallScaleMultiple() {
        // The ratio of the small time width to the full time width, both taken through getDimen.
        // Example: 150 px over 200 px gives 0.75.
        return getDimen(R.dimen.tiny_pets_time_small_width) * 1.0f / (getDimen(R.dimen.tiny_pets_time_width));
    }
}
