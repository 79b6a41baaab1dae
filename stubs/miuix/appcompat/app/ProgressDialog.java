// Stand-in for the outside UI framework's miuix.appcompat.app.ProgressDialog: an AlertDialog that shows a progress
// bar (spinning while indeterminate) beside its message.
package miuix.appcompat.app;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds its own horizontal layout of a ProgressBar and a message TextView before the
 * AlertDialog's onCreate runs. Setters only store values until then; apply() copies every stored
 * value to the views on create and after each later change.
 */
public class ProgressDialog extends AlertDialog {

    private ProgressBar mProgressBar;
    private TextView mMessageView;
    private boolean mIndeterminate;
    private int mMax = 100;
    private int mProgress;
    private CharSequence mMessage;

    public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(24 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        mProgressBar = new ProgressBar(getContext());
        mMessageView = new TextView(getContext());
        mMessageView.setPaddingRelative(padding, 0, 0, 0);
        layout.addView(mProgressBar);
        layout.addView(mMessageView);
        setView(layout);
        super.onCreate(savedInstanceState);
        apply();
    }

    private void apply() {
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setIndeterminate(mIndeterminate);
        mProgressBar.setMax(mMax);
        mProgressBar.setProgress(mProgress);
        mMessageView.setText(mMessage);
    }

    public void setIndeterminate(boolean indeterminate) {
        mIndeterminate = indeterminate;
        apply();
    }

    public boolean isIndeterminate() {
        return mIndeterminate;
    }

    public void setMax(int max) {
        mMax = max;
        apply();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        apply();
    }

    @Override
    public void setMessage(CharSequence message) {
        mMessage = message;
        apply();
    }
}
