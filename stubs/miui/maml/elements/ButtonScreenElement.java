// Stand-in for the system theme engine's miui.maml.elements.ButtonScreenElement (not rebuilt): only the listener
// type the launcher helpers name.
package miui.maml.elements;

public class ButtonScreenElement {
    public interface ButtonActionListener {
    }
}
