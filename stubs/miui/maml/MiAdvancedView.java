// Stand-in for the system theme engine's miui.maml.MiAdvancedView (not rebuilt): an empty base class.
package miui.maml;

public class MiAdvancedView {
}
