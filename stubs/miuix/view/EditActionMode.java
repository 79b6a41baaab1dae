// Stand-in for the outside UI framework's miuix.view.EditActionMode: an action mode whose start and end buttons
// (android.R.id.button1 / button2) can be given a text or an icon.
package miuix.view;

public interface EditActionMode {

    void setButton(int id, CharSequence text, int iconResId);
}
