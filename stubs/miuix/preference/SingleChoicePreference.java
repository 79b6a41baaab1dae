// Stand-in for the outside UI framework's miuix.preference.SingleChoicePreference: a checkable row, androidx's
// CheckBoxPreference.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

public class SingleChoicePreference extends CheckBoxPreference {

    public SingleChoicePreference(Context context) {
        super(context);
    }

    public SingleChoicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
