// Stand-in for the outside UI framework's miuix.recyclerview.widget.MiuiDefaultItemAnimator: androidx's
// DefaultItemAnimator.
package miuix.recyclerview.widget;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class MiuiDefaultItemAnimator extends DefaultItemAnimator {
}
