// Stand-in for the outside UI framework's miuix.animation.FolmeStyle: what every Folme style can do with the
// transitions it started.
package miuix.animation;

public interface FolmeStyle {

    /** Stops the running transitions where they are. */
    void cancel();

    /** Ends the running transitions at their final values. */
    void end(Object... propertyList);

    /** Cancels and forgets the style's states. */
    void clean();
}
