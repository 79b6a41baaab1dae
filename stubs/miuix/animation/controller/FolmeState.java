// Part of the stand-in for the outside UI framework's Folme engine (miuix.animation): the state style of a target. It
// keeps tagged states, sets values at once (setTo) or starts a Transition to them (to), on the main thread.
package miuix.animation.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import miuix.animation.IAnimTarget;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.base.AnimSpecialConfig;
import miuix.animation.internal.Transition;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.FloatProperty;
import miuix.animation.property.ValueProperty;
import miuix.animation.utils.EaseManager;

public class FolmeState implements IStateStyle {

    static final EaseManager.EaseStyle DEFAULT_EASE = EaseManager.getStyle(EaseManager.SPRING_PHY, 0.95f, 0.35f);

    private final IAnimTarget<?> mTarget;
    private final Map<Object, AnimState> mStates = new HashMap<>();
    private final AnimConfig mConfig = new AnimConfig();
    private AnimState mSetupState;
    private AnimState mCurrentState;

    public FolmeState(IAnimTarget<?> target) {
        mTarget = target;
    }

    public IAnimTarget<?> getTarget() {
        return mTarget;
    }

    private static final class Args {
        AnimState state;
        final AnimConfig config = new AnimConfig();
    }

    private synchronized AnimState stateOf(Object tag) {
        AnimState state = mStates.get(tag);
        if (state == null) {
            state = new AnimState(tag);
            mStates.put(tag, state);
        }
        return state;
    }

    private Args parse(Object... args) {
        Args parsed = new Args();
        merge(parsed.config, mConfig);
        AnimState inline = null;
        for (int i = 0; args != null && i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof AnimState) {
                parsed.state = (AnimState) arg;
            } else if (arg instanceof AnimConfig) {
                merge(parsed.config, (AnimConfig) arg);
            } else if (arg instanceof AnimConfig[]) {
                for (AnimConfig config : (AnimConfig[]) arg) {
                    merge(parsed.config, config);
                }
            } else if (arg instanceof EaseManager.EaseStyle) {
                parsed.config.setEase((EaseManager.EaseStyle) arg);
            } else if (arg instanceof TransitionListener) {
                parsed.config.addListeners((TransitionListener) arg);
            } else if ((arg instanceof FloatProperty || arg instanceof String)
                    && i + 1 < args.length && args[i + 1] instanceof Number) {
                if (inline == null) {
                    inline = new AnimState();
                }
                double value = ((Number) args[i + 1]).doubleValue();
                if (arg instanceof FloatProperty) {
                    inline.add((FloatProperty) arg, value);
                } else {
                    inline.add((String) arg, value);
                }
                i++;
            } else if (arg != null && !(arg instanceof Number) && !(arg instanceof Long)) {
                parsed.state = stateOf(arg);
            }
        }
        if (inline != null) {
            if (parsed.state != null) {
                for (FloatProperty property : parsed.state.getProperties().values()) {
                    if (!inline.contains(property)) {
                        inline.add(property, parsed.state.get(property));
                    }
                }
            }
            parsed.state = inline;
        }
        return parsed;
    }

    static void merge(AnimConfig into, AnimConfig from) {
        if (from == null) {
            return;
        }
        if (from.ease != null) {
            into.ease = from.ease;
        }
        if (from.delay != 0) {
            into.delay = from.delay;
        }
        if (from.fromSpeed != Float.MAX_VALUE) {
            into.fromSpeed = from.fromSpeed;
        }
        into.listeners.addAll(from.listeners);
        for (Map.Entry<String, AnimSpecialConfig> special : from.getSpecialConfigs().entrySet()) {
            into.setSpecial(special.getKey(), special.getValue());
        }
    }

    @Override
    public IStateStyle to(Object... args) {
        Args parsed = parse(args);
        final AnimState state = parsed.state;
        final AnimConfig config = parsed.config;
        if (state == null) {
            return this;
        }
        mCurrentState = state;
        IAnimTarget.executeOnMain(() -> {
            Transition transition = new Transition(state.getTag(), config.listeners);
            for (FloatProperty property : state.getProperties().values()) {
                AnimSpecialConfig special = config.getSpecialConfig(property.getName());
                EaseManager.EaseStyle ease = special != null && special.ease != null ? special.ease
                        : config.ease != null ? config.ease : DEFAULT_EASE;
                // Neither the fromSpeed of the config nor that of a special config is passed on to
                // the Transition, so a start velocity set through setFromSpeed or setSpecial has
                // no effect here, whereas Folme starts the property moving at that speed.
                long delay = config.delay + (special != null ? special.delay : 0);
                Set<TransitionListener> listeners = new LinkedHashSet<>();
                if (special != null) {
                    listeners.addAll(special.listeners);
                }
                transition.add(mTarget, resolve(property), state.get(property), ease, delay, listeners);
            }
            transition.start();
        });
        return this;
    }

    private FloatProperty resolve(FloatProperty property) {
        return property;
    }

    @Override
    public IStateStyle setTo(Object... args) {
        Args parsed = parse(args);
        final AnimState state = parsed.state;
        if (state == null) {
            return this;
        }
        mCurrentState = state;
        IAnimTarget.executeOnMain(() -> {
            for (FloatProperty property : state.getProperties().values()) {
                Transition.Entry running = mTarget.running.get(property.getName());
                if (running != null) {
                    running.transition.cancel(running);
                }
                mTarget.setValue(property, (float) state.get(property));
            }
        });
        return this;
    }

    @Override
    public IStateStyle fromTo(Object fromTag, Object toTag, AnimConfig... configs) {
        setTo(fromTag);
        Object[] args = new Object[1 + (configs == null ? 0 : configs.length)];
        args[0] = toTag;
        if (configs != null) {
            System.arraycopy(configs, 0, args, 1, configs.length);
        }
        return to(args);
    }

    @Override
    public IStateStyle setup(Object tag) {
        mSetupState = stateOf(tag);
        return this;
    }

    private AnimState setupState() {
        if (mSetupState == null) {
            mSetupState = stateOf("SETUP_" + System.identityHashCode(this));
        }
        return mSetupState;
    }

    @Override
    public IStateStyle add(String name, float value, long... flags) {
        setupState().add(name, value, flags);
        return this;
    }

    @Override
    public IStateStyle add(String name, int value, long... flags) {
        setupState().add(name, value, flags);
        return this;
    }

    @Override
    public IStateStyle add(FloatProperty property, float value, long... flags) {
        setupState().add(property, value, flags);
        return this;
    }

    @Override
    public IStateStyle add(FloatProperty property, int value, long... flags) {
        setupState().add(property, value, flags);
        return this;
    }

    @Override
    public IStateStyle add(String name, double value, long... flags) {
        setupState().add(name, value, flags);
        return this;
    }

    @Override
    public IStateStyle add(FloatProperty property, double value, long... flags) {
        setupState().add(property, value, flags);
        return this;
    }

    @Override
    public IStateStyle addListener(TransitionListener listener) {
        mConfig.addListeners(listener);
        return this;
    }

    @Override
    public IStateStyle removeListener(TransitionListener listener) {
        mConfig.removeListeners(listener);
        return this;
    }

    @Override
    public IStateStyle setEase(EaseManager.EaseStyle ease, FloatProperty... properties) {
        if (properties == null || properties.length == 0) {
            mConfig.setEase(ease);
        } else {
            for (FloatProperty property : properties) {
                mConfig.setSpecial(property, ease);
            }
        }
        return this;
    }

    @Override
    public IStateStyle setEase(int style, float... factors) {
        return setEase(EaseManager.getStyle(style, factors));
    }

    @Override
    public IStateStyle setConfig(AnimConfig config, FloatProperty... properties) {
        if (properties == null || properties.length == 0) {
            mConfig.clear();
            merge(mConfig, config);
        } else {
            for (FloatProperty property : properties) {
                mConfig.setSpecial(property, new AnimSpecialConfig(config));
            }
        }
        return this;
    }

    @Override
    public synchronized AnimState getState(Object tag) {
        return stateOf(tag);
    }

    @Override
    public AnimState getCurrentState() {
        return mCurrentState;
    }

    @Override
    public float getFloat(FloatProperty property) {
        return mTarget.getValue(property);
    }

    @Override
    public float getFloat(String name) {
        return mTarget.getValue(new ValueProperty<>(name));
    }

    @Override
    public int getInt(String name) {
        return Math.round(getFloat(name));
    }

    @Override
    public void cancel() {
        mTarget.cancelAll();
    }

    @Override
    public void cancel(Object... propertyList) {
        if (propertyList == null || propertyList.length == 0) {
            cancel();
            return;
        }
        IAnimTarget.executeOnMain(() -> {
            for (Object property : propertyList) {
                String name = property instanceof FloatProperty ? ((FloatProperty) property).getName()
                        : String.valueOf(property);
                Transition.Entry running = mTarget.running.get(name);
                if (running != null) {
                    running.transition.cancel(running);
                }
            }
        });
    }

    @Override
    public void end(Object... propertyList) {
        if (propertyList == null || propertyList.length == 0) {
            mTarget.endAll();
            return;
        }
        IAnimTarget.executeOnMain(() -> {
            List<Transition> transitions = new ArrayList<>();
            for (Object property : propertyList) {
                String name = property instanceof FloatProperty ? ((FloatProperty) property).getName()
                        : String.valueOf(property);
                Transition.Entry running = mTarget.running.get(name);
                if (running != null && !transitions.contains(running.transition)) {
                    transitions.add(running.transition);
                }
            }
            for (Transition transition : transitions) {
                transition.end();
            }
        });
    }

    @Override
    public synchronized void clean() {
        cancel();
        mStates.clear();
        mSetupState = null;
        mCurrentState = null;
        mConfig.clear();
    }
}
