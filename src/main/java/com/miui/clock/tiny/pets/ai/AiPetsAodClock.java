/*
 * Shrinks the shared interactive pets clock into a smaller AOD version. initClockView scales the
 * inflated clock view by the ratio of the AOD clock width to the normal time width, and enlarges
 * the week text to offset that scale. onFinishInflate finds the battery views and records whether
 * AOD is active, which initSelf later reads to choose the left padding. initBatteryView and
 * initSelf then place the battery block and size this view from dimension resources.
 */
package com.miui.clock.tiny.pets.ai;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.Util;
import com.miui.clock.tiny.pets.interactive.InteractivePetsClockBase;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.tiny.widget.BatteryView;

public class AiPetsAodClock extends InteractivePetsClockBase {
    private boolean showInAod;

    protected BatteryView mBatteryView;
    protected ConstraintLayout mBatteryViewLayout;

    public AiPetsAodClock(Context context) {
        super(context);
    }

    public AiPetsAodClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AiPetsAodClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * For example, an AOD width of 100 px over a time width of 200 px gives a scale of 0.5.
     */
    private float getSmallScaleMultiple() {
        return 1.0f * getDimen(R.dimen.tiny_aod_ai_pets_clock_width) / getDimen(R.dimen.tiny_pets_time_width);
    }


    @Override
    protected void initClockView(int rotation) {
        // With the pivot at the top-left corner, that corner stays fixed while scaling, so the
        // clock shrinks toward it rather than toward its centre.
        clockView.setPivotX(0);
        clockView.setPivotY(0);
        clockView.setScaleX(getSmallScaleMultiple());
        clockView.setScaleY(getSmallScaleMultiple());

        TextView weekTextView = (TextView) clockView.findViewById(R.id.week);
        int rawTextSize = FontUtils.isTibetan(getContext()) ? R.dimen.tiny_aod_two_ai_pets_tibetan_week_text_size : R.dimen.tiny_aod_two_ai_pets_week_text_size;
        // Dividing by the scale cancels it: with a scale of 0.5, a 20 px size is set as 40 px and
        // drawn at 20 px.
        weekTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.0f * getDimen(rawTextSize) / getSmallScaleMultiple());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBatteryView = (BatteryView) findViewById(R.id.battery);
        mBatteryViewLayout = (ConstraintLayout) findViewById(R.id.pets_battery);

        showInAod = Util.isAOD(getContext());
    }

    @Override
    protected void initBatteryView() {
        mClockInfo.getRotation();

        // The battery block is centred horizontally and pinned to the parent's top, pushed down by
        // the top margin resource.
        Constraints.LayoutParams layoutParams = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.setMargins(0, getDimen(R.dimen.tiny_aod_ai_pets_battery_margin_top),0, 0);
        mBatteryViewLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void initSelf(int rotation) {
        boolean is0Orientation = rotation == 0;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int rawMarginTop = is0Orientation ? R.dimen.tiny_aod_ai_pets_margin_top_0 : R.dimen.tiny_aod_ai_pets_margin_top_180;
        int rawMarginLeft = is0Orientation ? R.dimen.tiny_aod_ai_pets_margin_left_0 : R.dimen.tiny_aod_ai_pets_margin_left_180;
        // In AOD the left padding is dropped, and the height below adds the same top inset, so the
        // content area keeps its full height.
        this.setPadding(showInAod ? 0 : getDimen(rawMarginLeft), getDimen(rawMarginTop), 0, 0);

        layoutParams.width = getDimen(R.dimen.tiny_aod_ai_pets_width);
        layoutParams.height = getDimen(R.dimen.tiny_aod_ai_pets_height) + getDimen(rawMarginTop);
    }
}
