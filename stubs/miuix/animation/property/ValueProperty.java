// Stand-in for the outside UI framework's miuix.animation.property.ValueProperty: a named float value kept by a value
// target (Folme.useValue), not by a view.
package miuix.animation.property;

import java.util.Objects;

import miuix.animation.ValueTarget;

public class ValueProperty<T> extends FloatProperty<T> {

    private final float mMinVisibleChange;

    public ValueProperty(String name) {
        this(name, 0.002f);
    }

    public ValueProperty(String name, float minVisibleChange) {
        super(name);
        mMinVisibleChange = minVisibleChange;
    }

    @Override
    public float getValue(T object) {
        return object instanceof ValueTarget ? ((ValueTarget) object).getValue(getName()) : 0f;
    }

    @Override
    public void setValue(T object, float value) {
        if (object instanceof ValueTarget) {
            ((ValueTarget) object).setValue(getName(), value);
        }
    }

    @Override
    public float getMinVisibleChange() {
        return mMinVisibleChange;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueProperty && Objects.equals(((ValueProperty<?>) o).getName(), getName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getName());
    }
}
