// Stand-in for the outside UI framework's miuix.animation.listener.UpdateInfo: one property's value in one frame of a
// Folme transition.
package miuix.animation.listener;

import java.util.Collection;

import miuix.animation.property.FloatProperty;

public class UpdateInfo {

    /** Where the property's transition started and where it goes, beside the value of this frame. */
    public static class AnimInfo {
        public double value;
        public double startValue;
        public double targetValue;
    }

    public final FloatProperty property;
    public final AnimInfo animInfo = new AnimInfo();
    public double velocity;
    public boolean isCompleted;
    private double mValue;

    public UpdateInfo(FloatProperty property) {
        this.property = property;
    }

    public void setValue(double value) {
        mValue = value;
        animInfo.value = value;
    }

    public double getValue() {
        return mValue;
    }

    public float getFloatValue() {
        return (float) mValue;
    }

    public int getIntValue() {
        return (int) Math.round(mValue);
    }

    public String getName() {
        return property.getName();
    }

    public static UpdateInfo findByName(Collection<?> list, String name) {
        if (list == null || name == null) {
            return null;
        }
        for (Object item : list) {
            if (item instanceof UpdateInfo && name.equals(((UpdateInfo) item).property.getName())) {
                return (UpdateInfo) item;
            }
        }
        return null;
    }

    public static UpdateInfo findBy(Collection<?> list, FloatProperty property) {
        if (list == null || property == null) {
            return null;
        }
        for (Object item : list) {
            if (item instanceof UpdateInfo && (((UpdateInfo) item).property == property
                    || ((UpdateInfo) item).property.equals(property))) {
                return (UpdateInfo) item;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "UpdateInfo{" + property.getName() + "=" + mValue + ", completed=" + isCompleted + "}";
    }
}
