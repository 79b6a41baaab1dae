// Stand-in for the outside UI framework's miuix.appcompat.app.AppCompatActivity (not served by any registry): an
// androidx AppCompatActivity whose action bar is offered as a miuix ActionBar, whose action modes are edit action
// modes (miuix.view.EditActionMode) and whose content view takes an extra horizontal padding policy.
package miuix.appcompat.app;

import android.content.res.Configuration;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import miuix.appcompat.internal.view.EditActionModeWrapper;
import miuix.container.ExtraPaddingPolicy;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {

    private ActionBar mActionBar;
    private ExtraPaddingPolicy mExtraPaddingPolicy;
    private int mExtraHorizontalPadding;

    /** The action bar of this activity, or null when its theme has none. */
    public ActionBar getAppCompatActionBar() {
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        if (bar == null) {
            return null;
        }
        if (mActionBar == null || mActionBar.getSupportActionBar() != bar) {
            mActionBar = new ActionBar(this, bar);
        }
        return mActionBar;
    }

    public void setExtraPaddingPolicy(ExtraPaddingPolicy policy) {
        mExtraPaddingPolicy = policy;
        applyExtraPadding();
    }

    public ExtraPaddingPolicy getExtraPaddingPolicy() {
        return mExtraPaddingPolicy;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        applyExtraPadding();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyExtraPadding();
    }

    private void applyExtraPadding() {
        if (mExtraPaddingPolicy == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int widthDp = getResources().getConfiguration().screenWidthDp;
        int padding = Math.round(mExtraPaddingPolicy.getPaddingDp(widthDp) * density);
        if (padding != mExtraHorizontalPadding) {
            mExtraHorizontalPadding = padding;
            onExtraPaddingChanged(padding);
        }
    }

    /** The horizontal padding the policy gives for the current window width, in px. */
    public int getExtraHorizontalPadding() {
        return mExtraHorizontalPadding;
    }

    /** Called when the policy's horizontal padding changes; the activity lays its content out with it. */
    public void onExtraPaddingChanged(int extraHorizontalPadding) {
    }

    /** Starts a platform action mode that the callback sees as an EditActionMode. */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        final EditActionModeWrapper wrapper = new EditActionModeWrapper();
        ActionMode mode = super.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                wrapper.setMode(mode);
                return callback.onCreateActionMode(wrapper, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return callback.onPrepareActionMode(wrapper, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return callback.onActionItemClicked(wrapper, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                callback.onDestroyActionMode(wrapper);
            }
        });
        return mode == null ? null : wrapper;
    }
}
