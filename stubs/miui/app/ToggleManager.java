// Stand-in for the system framework's miui.app.ToggleManager (quick-settings toggles): only the listener type the
// launcher helpers name.
package miui.app;

public class ToggleManager {
    public interface OnToggleChangedListener {
    }
}
