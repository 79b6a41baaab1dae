/*
 * Keeps nine health figures as ints, with -1 meaning no data, and turns each into display text or
 * a has-data test. updateData merges another bean by type code, 500 to 504, copying each current
 * value together with its target.
 */
package com.miui.clock.module;

import com.miui.clock.R;

import java.util.HashSet;

/**
 * Today's health figures (steps, calories, exercise minutes, stand hours, sleep) that the classic
 * clocks show; filled by com.miui.clock.utils.DataUtils. A value of -1 means no data.
 */
public class HealthBean {
    /**
     * All figures start at -1, so a new bean reports no data and shows "--" everywhere.
     */
    private int stepCountNow = -1;
    private int stepCountTarget = -1;
    private int caloriesNow = -1;
    private int caloriesTarget = -1;
    private int sportTimeNow = -1;
    private int sportTimeTarget = -1;
    private int standCountNow = -1;
    private int standCountTarget = -1;
    private int sleepDurationMinute = -1;

    public int getStepCountNow() {
        return stepCountNow;
    }

    /**
     * Setters take any int, and a negative one is read back as no data.
     */
    public void setStepCountNow(int value) {
        stepCountNow = value;
    }

    public String getStepCountNowString() {
        // Any negative value shows "--", not only -1: 1234 gives "1234", 0 gives "0" and -1 gives
        // "--".
        return stepCountNow < 0 ? "--" : String.valueOf(stepCountNow);
    }

    public int getStepCountTarget() {
        return stepCountTarget;
    }

    public void setStepCountTarget(int value) {
        stepCountTarget = value;
    }

    public String getStepCountTargetString() {
        return stepCountTarget < 0 ? "--" : String.valueOf(stepCountTarget);
    }

    /**
     * Tests only the current count, so a target of -1 does not make this false.
     */
    public boolean hasStepCountData() {
        return stepCountNow >= 0;
    }

    public int getCaloriesNow() {
        return caloriesNow;
    }

    public void setCaloriesNow(int value) {
        caloriesNow = value;
    }

    public String getCaloriesNowString() {
        return caloriesNow < 0 ? "--" : String.valueOf(caloriesNow);
    }

    public int getCaloriesTarget() {
        return caloriesTarget;
    }

    public void setCaloriesTarget(int value) {
        caloriesTarget = value;
    }

    public String getCaloriesTargetString() {
        return caloriesTarget < 0 ? "--" : String.valueOf(caloriesTarget);
    }

    public boolean hasCaloriesData() {
        return caloriesNow >= 0;
    }

    public int getSportTimeNow() {
        return sportTimeNow;
    }

    public void setSportTimeNow(int value) {
        sportTimeNow = value;
    }

    public String getSportTimeNowString() {
        return sportTimeNow < 0 ? "--" : String.valueOf(sportTimeNow);
    }

    public int getSportTimeTarget() {
        return sportTimeTarget;
    }

    public void setSportTimeTarget(int value) {
        sportTimeTarget = value;
    }

    public String getSportTimeTargetString() {
        return sportTimeTarget < 0 ? "--" : String.valueOf(sportTimeTarget);
    }

    public boolean hasSportTimeData() {
        return sportTimeNow >= 0;
    }

    public int getStandCountNow() {
        return standCountNow;
    }

    public void setStandCountNow(int value) {
        standCountNow = value;
    }

    public String getStandCountNowString() {
        return standCountNow < 0 ? "--" : String.valueOf(standCountNow);
    }

    public int getStandCountTarget() {
        return standCountTarget;
    }

    public void setStandCountTarget(int value) {
        standCountTarget = value;
    }

    public String getStandCountTargetString() {
        return standCountTarget < 0 ? "--" : String.valueOf(standCountTarget);
    }

    public boolean hasStandCountData() {
        return standCountNow >= 0;
    }

    public int getSleepDurationMinute() {
        return sleepDurationMinute;
    }

    /**
     * Sleep has only a minute count and a has-data test, with no target.
     */
    public void setSleepDurationMinute(int minutes) {
        sleepDurationMinute = minutes;
    }

    /**
     * 0 minutes counts as data, and only negative values mean none.
     */
    public boolean hasSleepDurationData() {
        return sleepDurationMinute >= 0;
    }

    /** The icon of a health type (500 steps, 501 calories, 502 exercise, 503 stand, 504 sleep). */
    public static int getHealthIconByType(int type) {
        // Returns the same placeholder for every type, including codes outside 500 to 504.
        return R.drawable.health_icon_placeholder;
    }

    /** Copies the figures of the given types from bean; null leaves them as they are. */
    public void updateData(HealthBean bean, HashSet<Integer> types) {
        // A null bean changes nothing, even when types is set.
        if (bean == null) {
            return;
        }
        // A null or empty set means every type is copied.
        boolean all = types == null || types.isEmpty();
        // The current value and the target move as a pair, and -1 values are copied too, so a bean
        // without data clears this one's figures. With types {500, 504}, only steps and sleep
        // change.
        if (all || types.contains(500)) {
            stepCountNow = bean.stepCountNow;
            stepCountTarget = bean.stepCountTarget;
        }
        if (all || types.contains(501)) {
            caloriesNow = bean.caloriesNow;
            caloriesTarget = bean.caloriesTarget;
        }
        if (all || types.contains(502)) {
            sportTimeNow = bean.sportTimeNow;
            sportTimeTarget = bean.sportTimeTarget;
        }
        if (all || types.contains(503)) {
            standCountNow = bean.standCountNow;
            standCountTarget = bean.standCountTarget;
        }
        if (all || types.contains(504)) {
            // 504 copies the sleep minutes alone, since sleep has no target.
            sleepDurationMinute = bean.sleepDurationMinute;
        }
    }

    @Override
    public String toString() {
        // Values print raw, -1 included, as now/target pairs.
        return "HealthBean{steps=" + stepCountNow + "/" + stepCountTarget + ", calories=" + caloriesNow + "/" + caloriesTarget
                + ", sport=" + sportTimeNow + "/" + sportTimeTarget + ", stand=" + standCountNow + "/" + standCountTarget
                + ", sleep=" + sleepDurationMinute + "}";
    }
}
