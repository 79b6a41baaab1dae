// Stand-in for the outside UI framework's miuix.appcompat.app.strategy.ActionBarConfig: what an action bar strategy
// decides (whether the title shows expanded, whether the bar may resize).
package miuix.appcompat.app.strategy;

public class ActionBarConfig {

    public static final int STATE_COLLAPSE = 0;
    public static final int STATE_EXPAND = 1;

    public int expandState = STATE_EXPAND;
    public boolean resizable = true;
}
