// Stand-in for the outside UI framework's miuix.animation.listener.TransitionListener: hears a Folme transition
// begin, each frame's values, and its end or cancel; toTag is the tag of the state being reached.
package miuix.animation.listener;

import java.util.Collection;

public class TransitionListener {

    public void onBegin(Object toTag) {
    }

    /** Begin, with the values the transition starts from. */
    public void onBegin(Object toTag, Collection<UpdateInfo> updateList) {
    }

    public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
    }

    public void onComplete(Object toTag) {
    }

    public void onCancel(Object toTag) {
    }
}
