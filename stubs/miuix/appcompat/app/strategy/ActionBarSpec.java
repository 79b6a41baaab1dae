// Stand-in for the outside UI framework's miuix.appcompat.app.strategy.ActionBarSpec: the window size an action bar
// strategy decides for.
package miuix.appcompat.app.strategy;

public class ActionBarSpec {

    public final int windowWidthDp;
    public final int windowHeightDp;

    public ActionBarSpec(int windowWidthDp, int windowHeightDp) {
        this.windowWidthDp = windowWidthDp;
        this.windowHeightDp = windowHeightDp;
    }
}
