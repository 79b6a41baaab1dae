/*
 * Holds the doodle clock's colors and display size on top of the shared tiny-clock info, and picks
 * a color style for a clock style. The constructor reads the scale and the inverse-color flag from
 * the bean. Scale and designWidth are kept as one value: designWidth is the scale times the 372 dp
 * design width, so setScale, getScale and setDesignWidthDp all move the same number.
 * getClockColorStyleInfo combines the clock style, AOD state, inverse flag and wallpaper darkness
 * into the dark flag of a color style object.
 */
package com.miui.clock.tiny.doodle;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockBean;
import com.miui.clock.tiny.model.TinyClockInfo;

public class DoodleClockInfoBase extends TinyClockInfo {

    protected int todayColor;
    protected int dayColor;
    protected int todayDayBottom;
    protected int dayBottomColor;
    protected int aodPrimaryColor;
    protected boolean needInverseColor = false;
    /**
     * Width in dp of the rendered clock; 372 is the design width, so this field also encodes the
     * scale.
     */
    protected float designWidth = 372.0F;

    public DoodleClockInfoBase(TinyClockBean clockBean, int cardType) {
        super(clockBean, cardType);
        // Runs after the field initializers, so the designWidth set here through setScale is the
        // one kept; the AOD primary color always starts as AOD_CLOCK_BLACK.
        parseClockBean(clockBean);
    }

    public float getDesignWidthDp() {
        return designWidth;
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        // Stores the scale as a width: scale 0.5 gives 186 dp.
        this.designWidth = scale * 372.0F;
    }

    @Override
    public float getScale() {
        // Derived from designWidth, so a width set by setDesignWidthDp reads back as a scale: 186
        // dp gives 0.5.
        return designWidth / 372.0F;
    }

    public void setDesignWidthDp(float designWidth) {
        this.designWidth = designWidth;
    }

    private void parseClockBean(TinyClockBean clockBean) {
        // 时钟部件是传比例，但是显示的时候是需要dp
        setScale(clockBean.getScale());
        setNeedInverseColor(clockBean.isNeedInverseColor());
        setAodPrimaryColor(DoodleStyle.DoodleClockViewColorStyle.AOD_CLOCK_BLACK);
    }

    @Override
    public int getLayoutId(int cardType) {
        return R.layout.layout_doodle_clock_base_view;
    }

    public void setTodayColor(int color) {
        this.todayColor = color;
    }

    public void setDayColor(int color) {
        this.dayColor = color;
    }

    public int getTodayDayBottom() {
        return todayDayBottom;
    }

    public void setTodayDayBottom(int m) {
        this.todayDayBottom = m;
    }

    public void setDayBottomColor(int color) {
        this.dayBottomColor = color;
    }

    public int getDayColor() {
        return dayColor;
    }

    public int getTodayColor() {
        return todayColor;
    }

    public int getDayBottomColor() {
        return dayBottomColor;
    }

    public int getAodPrimaryColor() {
        return aodPrimaryColor;
    }

    public void setAodPrimaryColor(int color) {
        this.aodPrimaryColor = color;
    }

    public void setNeedInverseColor(boolean needInverseColor) {
        this.needInverseColor = needInverseColor;
    }

    /**
     * 根据样式Id,暗黑模式状态
     * 获取钟表的颜色样式
     * @param wallpaperType 为 2 时按 180 度壁纸判断深浅，否则按 0 度壁纸判断
     * */
    public DoodleStyle.DoodleClockViewColorStyle getClockColorStyleInfo(int wallpaperType) {
        int clockColorStyle = getClockStyle();
        DoodleStyle.DoodleClockViewColorStyle colorStyle =
                DoodleStyle.colorStyles[clockColorStyle % DoodleStyle.colorStyles.length];
        boolean wallpaperDark = wallpaperType == 2 ? isWallpaperDark180() : isWallpaperDark0();
        // needInverseColor代表表盘本身需要反色
        colorStyle.setDark(!needInverseColor || isAODType() ?
                colorStyle.isDefaultDark() :
                wallpaperDark);
        return colorStyle;
    }

    @Override
    public String toString() {
        return "DoodleClockInfoBase{" +
                "" +
                ", todayColor=" + todayColor +
                ", dayColor=" + dayColor +
                ", todayDayBottom=" + todayDayBottom +
                ", dayBottomColor=" + dayBottomColor +
                "} -> " + super.toString();
    }
}
