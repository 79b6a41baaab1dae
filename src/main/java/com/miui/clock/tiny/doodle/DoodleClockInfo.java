/*
 * Doodle clock info that adds left and right doodle colors and an animation flag to the base info,
 * and always inflates the doodle layout.
 */
package com.miui.clock.tiny.doodle;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockBean;

public class DoodleClockInfo extends DoodleClockInfoBase {
    int leftDoodleColor;
    int rightDoodleColor;
    boolean doAnimation = false;

    public DoodleClockInfo(TinyClockBean data, int rotation) {
        super(data, rotation);
    }

    @Override
    public String toString() {
        // Lists this class's fields, then appends the base class's toString after an arrow.
        return "DoodleClockInfo{" +
                "leftDoodleColor=" + leftDoodleColor +
                ", rightDoodleColor=" + rightDoodleColor +
                ", doAnimation=" + doAnimation +
                "} -> " + super.toString();
    }

    public boolean isDoAnimation() {
        return doAnimation;
    }

    public void setDoAnimation(boolean doAnimation) {
        this.doAnimation = doAnimation;
    }

    public int getLeftDoodleColor() {
        return leftDoodleColor;
    }

    public void setLeftDoodleColor(int leftDoodleColor) {
        this.leftDoodleColor = leftDoodleColor;
    }

    public int getRightDoodleColor() {
        return rightDoodleColor;
    }

    public void setRightDoodleColor(int rightDoodleColor) {
        this.rightDoodleColor = rightDoodleColor;
    }

    @Override
    public int getLayoutId(int type) {
        // The type argument is ignored, so every type gets the same doodle layout.
        return R.layout.layout_doodle_clock_view;
    }
}
