package com.miui.keyguard.editor.history;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.keyguard.editor.EditorApplicationProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The saved templates page: the history fragment lists the saved templates.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorHistoryActivityTest {

    @Test
    public void listsTheSavedTemplates() {
        new EditorApplicationProxy(RuntimeEnvironment.getApplication()).onCreate();
        EditorHistoryActivity activity = Robolectric.buildActivity(EditorHistoryActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        HistoryFragment fragment = (HistoryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Keyguard-Editor-HistoryFragment");
        assertNotNull(fragment);
        RecyclerView list = fragment.getBinding().historyList;
        assertNotNull(list.getAdapter());
        assertTrue("the current template is listed", list.getAdapter().getItemCount() > 0);
    }
}
