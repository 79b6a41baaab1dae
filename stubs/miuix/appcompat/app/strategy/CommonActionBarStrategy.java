// Stand-in for the outside UI framework's miuix.appcompat.app.strategy.CommonActionBarStrategy: the default action
// bar strategy; the title shows expanded where the window is taller than wide.
package miuix.appcompat.app.strategy;

import miuix.appcompat.app.ActionBar;

public class CommonActionBarStrategy {

    public ActionBarConfig config(ActionBar actionBar, ActionBarSpec actionBarSpec) {
        ActionBarConfig config = new ActionBarConfig();
        config.expandState = actionBarSpec.windowHeightDp > actionBarSpec.windowWidthDp
                ? ActionBarConfig.STATE_EXPAND : ActionBarConfig.STATE_COLLAPSE;
        config.resizable = true;
        return config;
    }
}
