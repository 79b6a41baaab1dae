// Stand-in for the outside UI framework's miuix.appcompat.internal.view.ColorTransitionTextView: the action bar's
// title text view (a plain AppCompatTextView here).
package miuix.appcompat.internal.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ColorTransitionTextView extends AppCompatTextView {

    public ColorTransitionTextView(Context context) {
        super(context);
    }

    public ColorTransitionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
