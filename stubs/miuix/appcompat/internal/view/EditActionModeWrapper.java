// Part of the stand-in for the outside UI framework's miuix.appcompat (the activity's edit action mode): wraps the
// platform action mode so that it is an EditActionMode; its buttons are menu items of the mode.
package miuix.appcompat.internal.view;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import miuix.view.EditActionMode;

/**
 * Forwards its overridden calls to the platform mode given through setMode, so setMode has to come
 * first. setButton adds a missing item as an always-shown action, ordered 0 for
 * android.R.id.button1 and 1 otherwise, or retitles an item that already exists.
 */
public class EditActionModeWrapper extends ActionMode implements EditActionMode {

    private ActionMode mMode;

    public void setMode(ActionMode mode) {
        mMode = mode;
    }

    public ActionMode getMode() {
        return mMode;
    }

    @Override
    public void setButton(int id, CharSequence text, int iconResId) {
        Menu menu = mMode.getMenu();
        MenuItem item = menu.findItem(id);
        if (item == null) {
            item = menu.add(Menu.NONE, id, id == android.R.id.button1 ? 0 : 1, text);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            item.setTitle(text);
        }
        if (iconResId != 0) {
            item.setIcon(iconResId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        mMode.setTitle(title);
    }

    @Override
    public void setTitle(int resId) {
        mMode.setTitle(resId);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        mMode.setSubtitle(subtitle);
    }

    @Override
    public void setSubtitle(int resId) {
        mMode.setSubtitle(resId);
    }

    @Override
    public void setCustomView(View view) {
        mMode.setCustomView(view);
    }

    @Override
    public void invalidate() {
        mMode.invalidate();
    }

    @Override
    public void finish() {
        mMode.finish();
    }

    @Override
    public Menu getMenu() {
        return mMode.getMenu();
    }

    @Override
    public CharSequence getTitle() {
        return mMode.getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return mMode.getSubtitle();
    }

    @Override
    public View getCustomView() {
        return mMode.getCustomView();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return mMode.getMenuInflater();
    }
}
