/*
 * Thin wrapper around the Material utilities' Hct class. Both factories build the library object
 * and wrap it, and every getter, setTone and toInt forward to it. The wrapper holds one mutable
 * library object, so setTone changes what later getters and toInt report.
 */
package com.miui.clock.hct;

/**
 * Hue, chroma and tone of a colour; the work is done by the Material components library's
 * color utilities (com.google.android.material.color.utilities).
 */
public final class Hct {
    private final com.google.android.material.color.utilities.Hct mHct;

    private Hct(com.google.android.material.color.utilities.Hct hct) {
        mHct = hct;
    }

    public static Hct fromInt(int argb) {
        return new Hct(com.google.android.material.color.utilities.Hct.fromInt(argb));
    }

    public static Hct from(double hue, double chroma, double tone) {
        return new Hct(com.google.android.material.color.utilities.Hct.from(hue, chroma, tone));
    }

    public double getHue() {
        return mHct.getHue();
    }

    public double getChroma() {
        return mHct.getChroma();
    }

    public double getTone() {
        return mHct.getTone();
    }

    public void setTone(double tone) {
        // Changes this object in place; no new Hct is returned.
        mHct.setTone(tone);
    }

    public int toInt() {
        return mHct.toInt();
    }
}
