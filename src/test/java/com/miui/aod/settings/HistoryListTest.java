/*
 * Seeds the history table with three rows and opens HistoryListActivity on them. It then drives
 * edit mode: a long press selects a row, a DeleteEvent posted on the default EventBus deletes it,
 * and the bar's cancel item leaves edit mode. The list's adapter and the provider's row count are
 * both checked, so the test covers the screen and the stored data together. findMenuItem locates
 * the cancel item by searching the whole window's view tree.
 */
package com.miui.aod.settings;

import static com.miui.aod.settings.StyleCategoriesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.ActionMenuItemView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.aod.R;
import com.miui.aod.db.HistoryEntity;
import com.miui.aod.db.HistoryProviderHelper;
import com.miui.aod.db.StyleDataProvider;
import com.miui.aod.history.HistoryEditViewModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 3: the history screen lists the rows; a long press enters edit mode selecting that row (its bar shows
 * the cancel button), delete removes it and cancel leaves edit mode.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryListTest {

    @Test
    public void longPressSelectsAndDeleteRemovesTheRow() throws Exception {
        Robolectric.setupContentProvider(StyleDataProvider.class, "com.miui.aod.StyleDataProvider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Empties the history first. Rows left by an earlier test would break the exact counts of
        // 3 and 2 asserted below.
        resolver.delete(HistoryProviderHelper.URI_HISTORY, null, null);
        Settings.Secure.putString(resolver, "aod_category_name", "paint_vertical");
        String[] cates = {"sun", "scope", "oneline"};
        for (int i = 0; i < cates.length; i++) {
            // Inserts rows with timestamps 1, 2 and 3, one for each of "sun", "scope" and
            // "oneline", each with empty JSON parameters.
            resolver.insert(HistoryProviderHelper.URI_HISTORY,
                    new HistoryEntity(null, (long) i + 1, cates[i], "{}").translateToContentValues());
        }

        HistoryListActivity activity = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.history_list);
        // Waits for the adapter count and for three laid-out child views. The long press below
        // needs a real child view at index 0.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());

        // performLongClick returns true only when a listener handled the press, so this also
        // proves the rows take long presses.
        assertTrue(list.getChildAt(0).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The cancel item is looked up by the id android.R.id.button1 anywhere under the decor
        // view, since it lives in the action bar, not in the list.
        View cancel = findMenuItem(activity.getWindow().getDecorView(), android.R.id.button1);
        assertNotNull(cancel);
        assertTrue(cancel.isShown());
        // Deletion is triggered by posting the event directly, not by tapping a delete control. It
        // acts on the row the long press selected.
        EventBus.getDefault().post(new HistoryEditViewModel.DeleteEvent());
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(2, list.getAdapter().getItemCount());
        // The deletion must reach the provider too, not only the adapter.
        assertEquals(2, HistoryProviderHelper.getInstance(activity).getHistoryCount());

        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once idle, the cancel item is no longer shown, which is how the test tells that edit
        // mode ended.
        assertFalse(cancel.isShown());
    }

    /**
     * Searches the view tree depth-first and returns the first ActionMenuItemView whose menu item
     * has the given id, or null when none matches.
     */
    private static View findMenuItem(View view, int id) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findMenuItem(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
