/*
 * Describes the pad-exclusive A clock variant that shows three signature text lines and uses its
 * own layout. It reads the lines from the ClockBean before the base class copies the shared colors
 * and effects.
 */
package com.miui.clock.padexclusive.a.clockinfo;

import com.miui.clock.R;
import com.miui.clock.module.ClockBean;

public class PadExclusiveASignatureClockInfo extends PadExclusiveABaseInfo {

    private String signatureLine1;
    private String signatureLine2;
    private String signatureLine3;

    public PadExclusiveASignatureClockInfo(ClockBean clockBean,int displayType) {
        super(clockBean,displayType);
    }

    @Override
    protected void parseClockBean(ClockBean clockBean) {
        // This override runs from the base constructor; a null bean leaves all three lines null
        // and also skips the base copying.
        if (clockBean == null) {
            return;
        }
        setSignatureLine1(clockBean.getSignatureLine1());
        setSignatureLine2(clockBean.getSignatureLine2());
        setSignatureLine3(clockBean.getSignatureLine3());

        // The base copy still runs after the signature lines, so every shared style field is
        // filled as for the plain A clock.
        super.parseClockBean(clockBean);
    }

    @Override
    public int getLayoutId() {
        return R.layout.miui_clock_layout_pad_exclusive_a_signal;
    }

    public String getSignatureLine1() {
        return signatureLine1;
    }

    public void setSignatureLine1(String signatureLine1) {
        this.signatureLine1 = signatureLine1;
    }

    public String getSignatureLine2() {
        return signatureLine2;
    }

    public void setSignatureLine2(String signatureLine2) {
        this.signatureLine2 = signatureLine2;
    }

    public String getSignatureLine3() {
        return signatureLine3;
    }

    public void setSignatureLine3(String signatureLine3) {
        this.signatureLine3 = signatureLine3;
    }
}
