/*
 * Holds the battery indicator of an interactive pet clock and sizes it with a design scale.
 * setDesignScale stores the scale, recomputes the battery block's size and margins, and then
 * scales the block visually about its top-left corner. Every view method except getDesignScale
 * relies on the views found in onFinishInflate, so it must not be called before inflation
 * finishes.
 */
package com.miui.clock.tiny.pets.interactive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.widget.BatteryView;

public class InteractivePetsBattery extends ConstraintLayout {

    private Context mContext;
    private String TAG = "InteractivePetsBattery";
    private int mType = 0;

    private BatteryView mBatteryView;
    protected ConstraintLayout mBatteryViewLayout;
    /**
     * Scale factor used both by getDimen and by the visual scaling in setDesignScale.
     */
    private float designScale = 1.0f;
    private int mRotation = 0;


    public InteractivePetsBattery(Context context) {
        this(context, null);
    }

    public InteractivePetsBattery(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public InteractivePetsBattery(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBatteryView = findViewById(R.id.battery);
        mBatteryViewLayout = findViewById(R.id.pets_battery);
    }

    public void setNeedShowNormal(boolean showNormal) {
        mBatteryView.setNeedShowNormal(showNormal);
    }

    protected void initBatteryView(int rotation) {
        boolean isRotation0 = rotation == 0;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mBatteryViewLayout.getLayoutParams();
        // getDimen multiplies by designScale and this divides it back out, so the block is laid
        // out near the raw resource size before setScaleX shrinks it. Example: 100 px at scale 0.5
        // gives getDimen 50, which becomes a width of 100 here and is drawn at 50. Margins are not
        // divided back, so they stay scaled.
        layoutParams.width = (int) (getDimen(R.dimen.tiny_interactive_pets_battery_width) / designScale);
        layoutParams.height = (int) (getDimen(R.dimen.tiny_interactive_pets_battery_height) / designScale);
        layoutParams.leftToLeft = LayoutParams.PARENT_ID;
        layoutParams.topToTop = LayoutParams.PARENT_ID;
        // Rotation 0 uses its own top margin resource. Every other rotation uses the shared one,
        // with the same left margin in both cases.
        if (isRotation0) {
            layoutParams.setMargins(getDimen(R.dimen.tiny_interactive_pets_battery_margin_left),
                    getDimen(R.dimen.tiny_interactive_pets_battery_margin_top_0), 0, 0);
        } else {
            layoutParams.setMargins(getDimen(R.dimen.tiny_interactive_pets_battery_margin_left),
                    getDimen(R.dimen.tiny_interactive_pets_battery_margin_top), 0, 0);
        }
        mBatteryViewLayout.setLayoutParams(layoutParams);

    }

    public float getDesignScale() {
        return designScale;
    }

    public void setDesignScale(float scale) {
        this.designScale = scale;
        // Recomputes the layout with the new scale before the visual scale is applied, using the
        // stored rotation.
        initBatteryView(mRotation);
        mBatteryViewLayout.setPivotX(0f);
        mBatteryViewLayout.setPivotY(0f);
        mBatteryViewLayout.setScaleX(scale);
        mBatteryViewLayout.setScaleY(scale);
    }

    private int getDimen(int res) {
        // Adds 0.5 before truncating, which rounds to the nearest pixel: 33 px at scale 0.5 gives
        // 16.5 and then 17.
        return (int) (getResources().getDimensionPixelSize(res) * getDesignScale() + 0.5);
    }

    public void setBatteryColor(int color) {
        mBatteryView.setBatteryColor(color);
    }

    public View getBatteryView() {
        return mBatteryViewLayout;
    }

}
