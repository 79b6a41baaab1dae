// Stand-in for the outside UI framework's miuix.animation.FolmeEase: shorthands for Folme's ease styles.
package miuix.animation;

import miuix.animation.utils.EaseManager;

public class FolmeEase {

    /** A physical spring with this damping ratio and response (seconds). */
    public static EaseManager.EaseStyle spring(float damping, float response) {
        return EaseManager.getStyle(EaseManager.SPRING_PHY, damping, response);
    }

    /** A straight timed curve of this many ms. */
    public static EaseManager.EaseStyle linear(long duration) {
        return EaseManager.getStyle(EaseManager.LINEAR, duration);
    }
}
