/*
 * Describes one digit font to the clock views. Abstract getters give each digit's art, widths and
 * offsets, and the defaulted getters give zeros, null or false for fonts without that metric.
 * Per-digit arrays are indexed by digit 0 to 9, as the length-10 defaults show. The user-defined
 * fields are a separate layer that hosts set and read back, and nothing here merges them with
 * getSvgResource or getColonResource.
 */
package com.miui.clock.module;

/**
 * Metrics and digit art of one clock font: each subclass (FontXxx) names the digit drawables, the
 * colon and the spacing of its digits. A host may replace the digit and colon art
 * (setUserDefinedResource / setUserDefinedColonResource), e.g. with vector animations.
 */
public abstract class BaseFontStyle {
    /** The fonts of the digit clocks. */
    public enum Style {
        BodoniModa, Copperplate, DryBrush9, FoundryGridnik, HeadingNowMono, MiCamera, MiSansDemiBold, MiSansExtraLight,
        MiSansNormal, MiSansRoundLock, NeueMatic, NeumaticCompressed, NeumaticCompressedBlack, SKPupok, Salome, SilkSerif
    }

    /**
     * Null until setUserDefinedResource runs, so callers must check it before use.
     */
    protected int[] mUserDefinedResources;
    /**
     * Stays 0 until setUserDefinedColonResource is called.
     */
    protected int mUserDefinedColonResource;
    protected int mUserDefinedSmallColonResource;

    public abstract Style getFontStyle();

    public abstract int[] getSvgResource();

    public abstract float[] getPercentages();

    public abstract int[][][] getHourOffset();

    public abstract int[][][] getMinuteOffset();

    public abstract int getColonResource();

    public abstract int getSmallColonResource();

    public abstract float getColonSize();

    public abstract int getTextBoxWidth();

    /**
     * Each call returns a new zero array, so a caller may change it without affecting later calls.
     */
    public float[] getLeftEmpty() {
        return new float[10];
    }

    public float[] getRightEmpty() {
        return new float[10];
    }

    public float getColonInterval() {
        return 0f;
    }

    public int[] getLargeClockWidth() {
        return new int[10];
    }

    public int getLargeClockHeight() {
        return 0;
    }

    public int[] getLargeClockHeights() {
        return new int[10];
    }

    public int getSmallClockInnerHeight() {
        return 0;
    }

    public int getSmallClockInnerMarginOffset() {
        return 0;
    }

    public int getSmallColonResourceHeight() {
        return 0;
    }

    public int getAodDateMarginTop() {
        return 0;
    }

    /**
     * Falls back to getPercentages for fonts without separate CHS values.
     */
    public float[] getCHSPercentages() {
        return getPercentages();
    }

    public boolean enableRotate() {
        return false;
    }

    public float getMaxRotateDegree() {
        return 0f;
    }

    /**
     * Null means the font has no rotation table, so callers must check for null before indexing.
     */
    public float[][][] getHourRotateDegree() {
        return null;
    }

    public float[][][] getMinuteRotateDegree() {
        return null;
    }

    public float[] getNotificationCenterXOffset() {
        return null;
    }

    public int[] getFontRotateValue(int line, float offset) {
        return null;
    }

    public int[] getUserDefinedResources() {
        return mUserDefinedResources;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show through
     * getUserDefinedResources.
     */
    public void setUserDefinedResource(int[] resources) {
        mUserDefinedResources = resources;
    }

    public int getUserDefinedColonResource() {
        return mUserDefinedColonResource;
    }

    public void setUserDefinedColonResource(int resource) {
        mUserDefinedColonResource = resource;
    }
}
