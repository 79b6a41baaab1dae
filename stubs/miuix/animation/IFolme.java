// Stand-in for the outside UI framework's miuix.animation.IFolme: the Folme styles of a target.
package miuix.animation;

public interface IFolme {

    IStateStyle state();

    ITouchStyle touch();

    IVisibleStyle visible();

    IHoverStyle hover();

    /** Cancels every running transition of the target. */
    void cancel();
}
