// Stand-in for the outside UI framework's miuix.animation.IStateStyle: sets or animates a target to states. Arguments
// are any mix of an AnimState, a state tag, property-value pairs (a FloatProperty or a value name, then a number),
// AnimConfigs, an ease and listeners.
package miuix.animation;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.FloatProperty;
import miuix.animation.utils.EaseManager;

public interface IStateStyle extends FolmeStyle {

    IStateStyle to(Object... args);

    IStateStyle setTo(Object... args);

    IStateStyle fromTo(Object fromTag, Object toTag, AnimConfig... configs);

    /** Picks (creating it if needed) the state with this tag, which add() then fills. */
    IStateStyle setup(Object tag);

    IStateStyle add(String name, float value, long... flags);

    IStateStyle add(String name, int value, long... flags);

    IStateStyle add(FloatProperty property, float value, long... flags);

    IStateStyle add(FloatProperty property, int value, long... flags);

    IStateStyle add(String name, double value, long... flags);

    IStateStyle add(FloatProperty property, double value, long... flags);

    IStateStyle addListener(TransitionListener listener);

    IStateStyle removeListener(TransitionListener listener);

    IStateStyle setEase(EaseManager.EaseStyle ease, FloatProperty... properties);

    IStateStyle setEase(int style, float... factors);

    IStateStyle setConfig(AnimConfig config, FloatProperty... properties);

    AnimState getState(Object tag);

    AnimState getCurrentState();

    float getFloat(FloatProperty property);

    float getFloat(String name);

    int getInt(String name);

    void cancel(Object... propertyList);
}
