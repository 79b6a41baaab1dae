// Stand-in for the system theme engine's miui.maml.ScreenElementRoot (not rebuilt): only the listener type the
// launcher helpers name.
package miui.maml;

public class ScreenElementRoot {
    public interface OnExternCommandListener {
    }
}
