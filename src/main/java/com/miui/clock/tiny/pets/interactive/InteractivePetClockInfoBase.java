/*
 * Keeps the design width of an interactive pet clock as the single stored scale value: setScale
 * stores 372 times the scale and getScale divides it back, so setDesignWidthDp also changes the
 * scale that is reported. The constructor applies the bean's scale, and every clock type maps to
 * the same base layout.
 */
package com.miui.clock.tiny.pets.interactive;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockBean;
import com.miui.clock.tiny.model.TinyClockInfo;

public class InteractivePetClockInfoBase extends TinyClockInfo {

    protected float designWidth = 372f;

    public InteractivePetClockInfoBase(TinyClockBean bean, int clockType) {
        super(bean, clockType);
        setScale(bean.getScale());
    }

    public float getDesignWidthDp() {
        return designWidth;
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        designWidth = 372f * scale;
    }

    @Override
    public float getScale() {
        // Example: a design width of 186 gives a scale of 0.5, and setScale(0.5) stores 186 again.
        return designWidth / 372f;
    }

    public void setDesignWidthDp(float designWidth) {
        this.designWidth = designWidth;
    }

    @Override
    public int getLayoutId(int clockType) {
        return R.layout.layout_interactive_pets_clock_base_view;
    }

    public InteractivePetsStyle.InteractivePetsClockViewColorStyle getClockColorStyleInfo(int clockType) {
        return InteractivePetsStyle.getClockColorStyleInfo(getClockStyle());
    }
}
