// Stand-in for the outside UI framework's miuix.animation.ValueTarget: a Folme target that keeps named float values
// (Folme.useValue); a key object names it.
package miuix.animation;

import java.util.concurrent.ConcurrentHashMap;

import miuix.animation.property.FloatProperty;
import miuix.animation.property.ValueProperty;

public class ValueTarget extends IAnimTarget<Object> {

    private final Object mKey;
    private final ConcurrentHashMap<String, Float> mValues = new ConcurrentHashMap<>();

    public ValueTarget(Object key) {
        mKey = key;
    }

    @Override
    public Object getTargetObject() {
        return mKey;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public float getValue(String name) {
        Float value = mValues.get(name);
        return value == null ? 0f : value;
    }

    public void setValue(String name, float value) {
        mValues.put(name, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public float getValue(FloatProperty property) {
        return property instanceof ValueProperty ? getValue(property.getName()) : property.getValue(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setValue(FloatProperty property, float value) {
        if (property instanceof ValueProperty) {
            setValue(property.getName(), value);
        } else {
            property.setValue(this, value);
        }
    }
}
