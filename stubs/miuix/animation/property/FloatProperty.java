// Stand-in for the outside UI framework's miuix.animation.property.FloatProperty: a named float property of an
// animation target.
package miuix.animation.property;

import android.util.Property;

public abstract class FloatProperty<T> extends Property<T, Float> {

    final String mPropertyName;

    public FloatProperty(String name) {
        super(Float.class, name);
        mPropertyName = name;
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);

    /** The smallest change of this property that shows. */
    public float getMinVisibleChange() {
        return 0.002f;
    }

    @Override
    public Float get(T object) {
        return getValue(object);
    }

    @Override
    public void set(T object, Float value) {
        setValue(object, value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mPropertyName + "}";
    }
}
