// Stand-in for the outside UI framework's miuix.animation.Folme: the entry to the animation engine. Views get a
// ViewTarget and any other key object a ValueTarget; each target's styles animate its properties with
// android.animation.ValueAnimator on the main thread.
package miuix.animation;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public class Folme {

    private static final Map<Object, IAnimTarget<?>> sTargets = new WeakHashMap<>();

    /** The target of a view, or of any other key object. */
    public static synchronized IAnimTarget<?> getTarget(Object key) {
        if (key instanceof IAnimTarget) {
            return (IAnimTarget<?>) key;
        }
        IAnimTarget<?> target = sTargets.get(key);
        if (target == null) {
            target = key instanceof View ? new ViewTarget((View) key) : new ValueTarget(key);
            sTargets.put(key, target);
        }
        return target;
    }

    @SafeVarargs
    public static <T extends View> IFolme useAt(T... views) {
        return use((Object[]) views);
    }

    public static IFolme useAt(IAnimTarget<?> target) {
        return target;
    }

    public static IFolme use(Object... targets) {
        if (targets == null || targets.length == 0) {
            return new ValueTarget(new Object());
        }
        return getTarget(targets[0]);
    }

    /** The state style of a value target: of the given key, or of a new anonymous one. */
    public static IStateStyle useValue(Object... targetObjects) {
        if (targetObjects == null || targetObjects.length == 0) {
            return new ValueTarget(new Object()).state();
        }
        return getTarget(targetObjects[0]).state();
    }

    /** Cancels the targets' transitions and forgets their states. */
    public static void clean(Object... targets) {
        for (Object key : targets) {
            IAnimTarget<?> target;
            synchronized (Folme.class) {
                target = sTargets.remove(key);
            }
            if (key instanceof IAnimTarget) {
                target = (IAnimTarget<?>) key;
            }
            if (target != null) {
                target.cancelAll();
            }
        }
    }

    /** Ends the targets' transitions at their final values. */
    public static void end(Object... targets) {
        for (Object key : targets) {
            IAnimTarget<?> target;
            synchronized (Folme.class) {
                target = key instanceof IAnimTarget ? (IAnimTarget<?>) key : sTargets.get(key);
            }
            if (target != null) {
                target.endAll();
            }
        }
    }

    public static synchronized Collection<IAnimTarget<?>> getTargets() {
        return new ArrayList<>(sTargets.values());
    }
}
