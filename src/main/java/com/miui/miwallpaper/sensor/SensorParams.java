/*
 * An immutable holder of six tuning values for a tilt wallpaper. The constructor checks none of
 * them, so their ranges and units are set only by whoever builds it.
 */
package com.miui.miwallpaper.sensor;

/**
 * How a sensor (tilt) wallpaper plays: the first animation, the spring stiffness, the frame counts
 * of the full-screen and small-screen sequences and the deceleration of the first animation.
 */
public class SensorParams {
    /**
     * Kept as a free-form string; nothing here limits which values it takes.
     */
    public final String firstAnimType;
    public final int stiffness;
    public final int bigScreenFrameCount;
    public final int smallScreenFrameCount;
    public final float factor;
    public final int duration;

    public SensorParams(String firstAnimType, int stiffness, int bigScreenFrameCount, int smallScreenFrameCount,
                        float factor, int duration) {
        this.firstAnimType = firstAnimType;
        this.stiffness = stiffness;
        this.bigScreenFrameCount = bigScreenFrameCount;
        this.smallScreenFrameCount = smallScreenFrameCount;
        this.factor = factor;
        this.duration = duration;
    }
}
