package com.miui.keyguard.editor.history;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.keyguard.editor.EditorTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The saved templates page: the history fragment lists the saved templates.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorHistoryActivityTest {

    @Test
    public void listsTheSavedTemplates() {
        EditorTestSupport.startNewEditorProcess();
        EditorHistoryActivity activity = Robolectric.buildActivity(EditorHistoryActivity.class).setup().get();
        EditorTestSupport.idle();
        HistoryFragment fragment = (HistoryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Keyguard-Editor-HistoryFragment");
        assertNotNull(fragment);
        RecyclerView list = fragment.getBinding().historyList;
        EditorTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertNotNull(list.getAdapter());
        assertTrue("the current template is listed", list.getAdapter().getItemCount() > 0);
    }
}
