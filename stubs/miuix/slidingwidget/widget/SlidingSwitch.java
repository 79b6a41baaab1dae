// Stand-in for the outside UI framework's miuix.slidingwidget.widget.SlidingSwitch: an on/off switch, androidx's
// SwitchCompat.
package miuix.slidingwidget.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class SlidingSwitch extends SwitchCompat {

    public SlidingSwitch(Context context) {
        super(context);
    }

    public SlidingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
