// Stand-in for the outside UI framework's miuix.animation.controller.AnimState: a tagged set of property values that a
// Folme transition animates to; a property is given as a FloatProperty or by name (value targets).
package miuix.animation.controller;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import miuix.animation.property.FloatProperty;
import miuix.animation.property.ValueProperty;

public class AnimState {

    private static final AtomicInteger sId = new AtomicInteger();

    private final Object mTag;
    private final Map<String, FloatProperty> mProperties = new LinkedHashMap<>();
    private final Map<String, Double> mValues = new LinkedHashMap<>();

    public AnimState() {
        this(null);
    }

    public AnimState(Object tag) {
        mTag = tag != null ? tag : "ANIM_STATE_" + sId.incrementAndGet();
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * The flags argument is ignored in this stub, as are those of the other add overloads below;
     * Folme's own AnimState keeps per-property flags with each value it adds.
     */
    public AnimState add(FloatProperty property, float value, long... flags) {
        return put(property, value);
    }

    public AnimState add(FloatProperty property, int value, long... flags) {
        return put(property, value);
    }

    public AnimState add(FloatProperty property, double value, long... flags) {
        return put(property, value);
    }

    public AnimState add(String name, float value, long... flags) {
        return put(new ValueProperty<>(name), value);
    }

    public AnimState add(String name, int value, long... flags) {
        return put(new ValueProperty<>(name), value);
    }

    public AnimState add(String name, double value, long... flags) {
        return put(new ValueProperty<>(name), value);
    }

    private AnimState put(FloatProperty property, double value) {
        String name = property.getName();
        if (!mProperties.containsKey(name) || !(property instanceof ValueProperty)) {
            mProperties.put(name, property);
        }
        mValues.put(name, value);
        return this;
    }

    public AnimState remove(FloatProperty property) {
        return remove(property.getName());
    }

    public AnimState remove(String name) {
        mProperties.remove(name);
        mValues.remove(name);
        return this;
    }

    public boolean contains(FloatProperty property) {
        return mValues.containsKey(property.getName());
    }

    public double get(FloatProperty property) {
        Double value = mValues.get(property.getName());
        return value == null ? Double.MAX_VALUE : value;
    }

    public float getFloat(FloatProperty property) {
        return (float) get(property);
    }

    public int getInt(FloatProperty property) {
        return (int) Math.round(get(property));
    }

    public boolean isEmpty() {
        return mValues.isEmpty();
    }

    public void clear() {
        mProperties.clear();
        mValues.clear();
    }

    /** The properties of this state, by name. */
    public Map<String, FloatProperty> getProperties() {
        return Collections.unmodifiableMap(mProperties);
    }

    @Override
    public String toString() {
        return "AnimState{" + mTag + ", " + mValues + "}";
    }
}
