// Stand-in for the outside UI framework's miuix.preference.TextPreference: an androidx Preference that shows a value
// text at its end (in its widget frame).
package miuix.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class TextPreference extends Preference {

    private CharSequence mText;

    public TextPreference(Context context) {
        super(context);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(CharSequence text) {
        if (!TextUtils.equals(mText, text)) {
            mText = text;
            notifyChanged();
        }
    }

    public void setText(int textResId) {
        setText(getContext().getText(textResId));
    }

    public CharSequence getText() {
        return mText;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (!(frame instanceof ViewGroup)) {
            return;
        }
        ViewGroup widgetFrame = (ViewGroup) frame;
        TextView textView = widgetFrame.findViewWithTag(TextPreference.class);
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setTag(TextPreference.class);
            widgetFrame.addView(textView);
        }
        textView.setText(mText);
        widgetFrame.setVisibility(TextUtils.isEmpty(mText) ? View.GONE : View.VISIBLE);
    }
}
