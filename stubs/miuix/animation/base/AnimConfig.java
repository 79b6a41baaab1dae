// Stand-in for the outside UI framework's miuix.animation.base.AnimConfig: how a Folme transition runs (ease, delay,
// listeners) and the per-property special configs that override it.
package miuix.animation.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import miuix.animation.listener.TransitionListener;
import miuix.animation.property.FloatProperty;
import miuix.animation.utils.EaseManager;

public class AnimConfig {

    public EaseManager.EaseStyle ease;
    public long delay;
    public float fromSpeed = Float.MAX_VALUE;
    public Object tag;
    public final Set<TransitionListener> listeners = new LinkedHashSet<>();
    private final Map<String, AnimSpecialConfig> mSpecialNameMap = new HashMap<>();

    public AnimConfig() {
    }

    public AnimConfig(AnimConfig src) {
        copy(src);
    }

    public void copy(AnimConfig src) {
        if (src == null || src == this) {
            return;
        }
        ease = src.ease;
        delay = src.delay;
        fromSpeed = src.fromSpeed;
        tag = src.tag;
        listeners.clear();
        listeners.addAll(src.listeners);
        mSpecialNameMap.clear();
        mSpecialNameMap.putAll(src.mSpecialNameMap);
    }

    public AnimConfig setEase(EaseManager.EaseStyle ease) {
        this.ease = ease;
        return this;
    }

    public AnimConfig setEase(int style, float... factors) {
        return setEase(EaseManager.getStyle(style, factors));
    }

    public AnimConfig setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public AnimConfig setFromSpeed(float speed) {
        this.fromSpeed = speed;
        return this;
    }

    public AnimConfig setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public AnimConfig addListeners(TransitionListener... listeners) {
        if (listeners != null) {
            for (TransitionListener listener : listeners) {
                if (listener != null) {
                    this.listeners.add(listener);
                }
            }
        }
        return this;
    }

    public AnimConfig removeListeners(TransitionListener... listeners) {
        if (listeners == null || listeners.length == 0) {
            this.listeners.clear();
        } else {
            for (TransitionListener listener : listeners) {
                this.listeners.remove(listener);
            }
        }
        return this;
    }

    public AnimConfig setSpecial(FloatProperty property, EaseManager.EaseStyle ease, float... velocity) {
        return setSpecial(property.getName(), ease, velocity);
    }

    public AnimConfig setSpecial(String name, EaseManager.EaseStyle ease, float... velocity) {
        AnimSpecialConfig config = new AnimSpecialConfig();
        config.setEase(ease);
        if (velocity != null && velocity.length > 0) {
            config.setFromSpeed(velocity[0]);
        }
        mSpecialNameMap.put(name, config);
        return this;
    }

    public AnimConfig setSpecial(FloatProperty property, long delay, float... velocity) {
        return setSpecial(property.getName(), delay, velocity);
    }

    public AnimConfig setSpecial(String name, long delay, float... velocity) {
        AnimSpecialConfig config = new AnimSpecialConfig();
        config.setDelay(delay);
        if (velocity != null && velocity.length > 0) {
            config.setFromSpeed(velocity[0]);
        }
        mSpecialNameMap.put(name, config);
        return this;
    }

    public AnimConfig setSpecial(FloatProperty property, AnimSpecialConfig config) {
        return setSpecial(property.getName(), config);
    }

    public AnimConfig setSpecial(String name, AnimSpecialConfig config) {
        if (config == null) {
            mSpecialNameMap.remove(name);
        } else {
            mSpecialNameMap.put(name, config);
        }
        return this;
    }

    public AnimSpecialConfig getSpecialConfig(String name) {
        return mSpecialNameMap.get(name);
    }

    public Map<String, AnimSpecialConfig> getSpecialConfigs() {
        return Collections.unmodifiableMap(mSpecialNameMap);
    }

    public void clear() {
        ease = null;
        delay = 0;
        fromSpeed = Float.MAX_VALUE;
        tag = null;
        listeners.clear();
        mSpecialNameMap.clear();
    }
}
