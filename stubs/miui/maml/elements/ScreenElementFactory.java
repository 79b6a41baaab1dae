// Stand-in for the system theme engine's miui.maml.elements.ScreenElementFactory (not rebuilt): an empty base class.
package miui.maml.elements;

public class ScreenElementFactory {
}
