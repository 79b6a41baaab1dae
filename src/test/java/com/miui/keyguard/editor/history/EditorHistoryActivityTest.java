/*
 * Drives the history activity and its fragment under Robolectric with native graphics. It checks
 * that saved templates are listed, deleted through a confirmation dialog, applied, opened in the
 * edit page and kept across a process restart. Each test starts a fresh editor process and seeds a
 * saved template, either by writing a history folder and row directly or through
 * EditorDataTestSupport. It then opens the page with openHistory and polls with idleUntil until
 * the adapter shows the template. historyPosition and historyCount scan the adapter's current list
 * for entries of item type 2, the entries these tests treat as saved templates.
 */
package com.miui.keyguard.editor.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.miui.keyguard.editor.R;


import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.keyguard.editor.CommonEditorActivity;
import com.miui.keyguard.editor.EditorTestSupport;
import com.miui.keyguard.editor.data.EditorDataTestSupport;
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig;
import com.miui.keyguard.editor.data.db.EditorDatabase;
import com.miui.keyguard.editor.data.db.PresetTemplateDao;
import com.miui.keyguard.editor.data.template.TemplateApi;
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator;
import com.miui.keyguard.editor.history.bean.HistoryItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import org.robolectric.annotation.GraphicsMode;

/**
 * The saved templates page: the history fragment lists the saved templates.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorHistoryActivityTest {

    @Test
    public void listsTheSavedTemplates() {
        EditorTestSupport.startNewEditorProcess();
        HistoryFragment fragment = openHistory();
        EditorTestSupport.idle();
        assertNotNull(fragment);
        RecyclerView list = fragment.getBinding().historyList;
        // The adapter and its items arrive after asynchronous loading, so the test polls for them
        // instead of asserting right after setup.
        EditorTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertNotNull(list.getAdapter());
        assertTrue("the current template is listed", list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void deletesASavedTemplate() throws Exception {
        Application app = EditorTestSupport.startNewEditorProcess();
        TemplateApi api = TemplateApi.Companion.getInstance(app);
        // a template saved earlier: its folder and its history row
        long time = 1_700_000_000_000L;
        // The folder and row are seeded before the page opens so that its first load includes
        // them.
        File dir = new File(new TemplateFilePathGenerator(app).generateHistoryTemplateDir(time));
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "config").createNewFile());
        TemplateHistoryConfig saved = new TemplateHistoryConfig("classic", dir + "/config", 0,
                null, null, null, null, null, null, false, false, "image", null, time, "classic",
                0, 0, 0, 0, false);
        // The insert touches the database, so it runs on a worker thread; the lambda returns null
        // because onWorkerThread takes a value-returning block.
        EditorTestSupport.onWorkerThread(() -> {
            api.insertHistoryConfig(saved);
            return null;
        });

        HistoryFragment fragment = openHistory();
        RecyclerView list = fragment.getBinding().historyList;
        assertTrue("the saved template is listed", EditorTestSupport.idleUntil(() -> historyPosition(list) >= 0));

        // a long press selects it for deleting, delete asks, the positive answer deletes it
        int position = historyPosition(list);
        // Scrolling first makes the position laid out; findViewHolderForAdapterPosition returns
        // null for positions with no bound view.
        list.scrollToPosition(position);
        EditorTestSupport.idle();
        // performLongClick returns true only when a long-click listener consumed it, so this
        // proves the item entered delete selection.
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.performLongClick());
        // The delete action shows a confirmation dialog rather than deleting at once; the positive
        // button below triggers the deletion.
        fragment.getBinding().historyDelete.performClick();
        EditorTestSupport.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        // the user reads the question before answering (the dialog drops taps within 500 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The entry must leave the list, the database and the disk: the list is polled, then the
        // rows and the folder are checked.
        assertTrue("the deleted template leaves the list",
                EditorTestSupport.idleUntil(() -> historyPosition(list) < 0));
        assertTrue(EditorTestSupport.onWorkerThread(() -> api.getHistoryTemplates(false)).isEmpty());
        assertFalse(dir.exists());
    }

    @Test
    public void appliesASavedTemplate() throws Exception {
        View saved = showSavedTemplate();
        TemplateApi api = TemplateApi.Companion.getInstance(RuntimeEnvironment.getApplication());

        // its apply button applies it: it is the current template again
        saved.findViewById(R.id.tv_template_state).performClick();
        // Each poll re-reads the current config on a worker thread, because applying finishes
        // asynchronously; the template seeded by showSavedTemplate carries the classic signature
        // "saved".
        assertTrue("the saved template is the current one", EditorTestSupport.idleUntil(() -> "saved".equals(
                EditorTestSupport.onWorkerThread(() -> api.getCurrentTemplateConfigInternal(false))
                        .getLockscreenInfo().getClockInfo().getClassicSignature())));
    }

    @Test
    public void keepsTheSavedTemplatesInANewProcess() throws Exception {
        // The process name and mounted external storage are set before startNewEditorProcess so
        // that the new process starts with them.
        ShadowApplication.setProcessName("com.miui.aod:keyguardeditor");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = EditorTestSupport.startNewEditorProcess();
        // three templates applied from the edit page: the earlier ones are saved
        assertTrue(EditorDataTestSupport.applyFromEditPage("image", -1, Color.RED, "first"));
        assertTrue(EditorDataTestSupport.applyFromEditPage("image", -1, Color.BLUE, "second"));
        assertTrue(EditorDataTestSupport.applyFromEditPage("image", -1, Color.MAGENTA, "third"));
        // The saved count is read from the database rather than fixed; only a lower bound of two
        // is asserted, and the same value is compared after the restart.
        int saved = EditorTestSupport.onWorkerThread(
                () -> TemplateApi.Companion.getInstance(app).getHistoryTemplates(false)).size();
        assertTrue(saved >= 2);

        // the editor's process starts again: its preload checks the preset table and prunes the saved templates
        // that no preset knows
        EditorTestSupport.startNewEditorProcess();
        PresetTemplateDao presets = EditorDatabase.Companion.getInstance(app).getPresetTemplateDao();
        // Waiting for a non-empty preset table means the preload has run before the list is read,
        // so any pruning has already happened.
        assertTrue("the preset table is filled", EditorTestSupport.idleUntil(
                () -> EditorTestSupport.onWorkerThread(presets::count) > 0));
        HistoryFragment fragment = openHistory();
        RecyclerView list = fragment.getBinding().historyList;
        // The count after the restart must equal the count before it, which shows that no saved
        // template was pruned.
        assertTrue("the saved templates are still listed",
                EditorTestSupport.idleUntil(() -> historyCount(list) == saved));
        assertEquals(saved, EditorTestSupport.onWorkerThread(
                () -> TemplateApi.Companion.getInstance(app).getHistoryTemplates(false)).size());
    }

    @Test
    public void opensASavedTemplateInTheEditPage() throws Exception {
        View saved = showSavedTemplate();

        // a tap on its lock screen opens the edit page on it, which stays open for this app as its caller
        saved.findViewById(R.id.iv_lockscreen).performClick();
        // The intent started by the tap is taken from the application's shadow and then used to
        // build the edit activity.
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the edit page is opened", edit);
        assertEquals(CommonEditorActivity.class.getName(), edit.getComponent().getClassName());
        CommonEditorActivity editor = Robolectric.buildActivity(CommonEditorActivity.class, edit).setup().get();
        EditorTestSupport.idle();
        // isFinishing is false only if the edit activity accepted the intent and did not close
        // itself during setup.
        assertFalse("the edit page stays open", editor.isFinishing());
    }

    /**
     * The editor's process (the manifest runs the saved templates page there) with the device's storage mounted and
     * one template saved; its saved templates page shows it, and the returned item view takes a tap.
     */
    private static View showSavedTemplate() throws Exception {
        // Seeds one saved template before the page opens, so the page's first load lists it.
        EditorDataTestSupport.saveATemplate();

        RecyclerView list = openHistory().getBinding().historyList;
        assertTrue("the saved template is listed", EditorTestSupport.idleUntil(() -> historyPosition(list) >= 0));
        int position = historyPosition(list);
        list.scrollToPosition(position);
        // the user looks before tapping (the page drops a tap within 500 ms of the last one)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returns the item view of the first saved entry; callers tap child views inside it.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The saved templates page, as the editor opens it. */
    private static HistoryFragment openHistory() {
        // setup takes the activity through create, start and resume, by which time the fragment is
        // attached under this tag; a different tag would yield null, and a different fragment type
        // would fail the cast.
        EditorHistoryActivity activity = Robolectric.buildActivity(EditorHistoryActivity.class).setup().get();
        return (HistoryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Keyguard-Editor-HistoryFragment");
    }

    /**
     * Counts entries of item type 2, skipping null items and items with no template bean; returns
     * 0 until a HistoryAdapter is set.
     */
    private static int historyCount(RecyclerView list) {
        int count = 0;
        if (list.getAdapter() instanceof HistoryAdapter) {
            for (HistoryItemBean item : ((HistoryAdapter) list.getAdapter()).getCurrentList()) {
                if (item != null && item.getTemplateItemBean() != null && item.getTemplateItemBean().getItemType() == 2) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the first adapter position whose item has type 2, or -1 when the adapter is not yet
     * a HistoryAdapter or no such entry exists; callers poll on the sign of the result.
     */
    private static int historyPosition(RecyclerView list) {
        if (!(list.getAdapter() instanceof HistoryAdapter)) {
            return -1;
        }
        List<HistoryItemBean> items = ((HistoryAdapter) list.getAdapter()).getCurrentList();
        for (int i = 0; i < items.size(); i++) {
            HistoryItemBean item = items.get(i);
            if (item != null && item.getTemplateItemBean() != null && item.getTemplateItemBean().getItemType() == 2) {
                return i;
            }
        }
        return -1;
    }
}
