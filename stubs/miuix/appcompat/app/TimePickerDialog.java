// Stand-in for the outside UI framework's miuix.appcompat.app.TimePickerDialog: hands on to the platform's
// android.app.TimePickerDialog and reports the chosen time through its own listener type.
package miuix.appcompat.app;

import android.content.Context;
import android.widget.TimePicker;

public class TimePickerDialog extends android.app.TimePickerDialog {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

    public TimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
            boolean is24HourView) {
        super(context, listener == null ? null : listener::onTimeSet, hourOfDay, minute, is24HourView);
    }
}
