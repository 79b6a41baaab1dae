/*
 * Checks three data-layer rules of the template editor under Robolectric. A history row and its
 * folder on disk are inserted and deleted together. The preset template table is rebuilt only when
 * it was filled for a different system version. The special wallpaper filter keeps a floor whose
 * theme card has nothing after it. Each test starts from a fresh process with a "classic" preset
 * added in setUp, and every database call goes through offMain so it runs off the main thread.
 */
package com.miui.keyguard.editor.data.template;

import static com.miui.keyguard.editor.data.EditorDataTestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miui.keyguard.editor.data.EditorDataTestSupport;
import com.miui.keyguard.editor.data.bean.DatabasePresetTemplate;
import com.miui.keyguard.editor.data.bean.DatabasePresetTemplateKt;
import com.miui.keyguard.editor.data.bean.TemplateGroupConfig;
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig;
import com.miui.keyguard.editor.data.db.EditorDatabase;
import com.miui.keyguard.editor.data.db.PresetTemplateDao;
import com.miui.keyguard.editor.homepage.bean.FloorItemBean;
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean;
import com.miui.keyguard.editor.homepage.model.CrossListDataModel;
import com.miui.keyguard.editor.utils.SystemEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateHistoryTest {


    @Before
    public void setUp() throws Exception {
        // Resets to a new process state before adding the "classic" preset that the history
        // configs below name.
        EditorDataTestSupport.startNewProcess();
        EditorDataTestSupport.addPresetTemplate("classic");
    }

    @Test
    public void historyIsKeptWithItsFolderAndDeletedWithIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TemplateApi api = TemplateApi.Companion.getInstance(context);
        long time = 1_700_000_000_000L;
        // The same value names the history folder and becomes the row's last modified time, so the
        // read-back check can compare the two.
        File dir = new File(new TemplateFilePathGenerator(context).generateHistoryTemplateDir(time));
        // mkdirs returns false when the folder already exists, so this also asserts that no folder
        // is left over from an earlier run.
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "config").createNewFile());

        // The config path points at the empty file created above; of the row's fields, this test
        // only checks the time and the folder's removal.
        TemplateHistoryConfig config = new TemplateHistoryConfig("classic", dir + "/config", 0,
                null, null, null, null, null, null, false, false, "image", null, time, "classic",
                0, 0, 0, 0, false);
        // Insert and read share one offMain block so the read runs after the insert has finished.
        List<TemplateHistoryConfig> kept = offMain(() -> {
            api.insertHistoryConfig(config);
            return api.getHistoryTemplates(false);
        });
        assertEquals(1, kept.size());
        assertEquals(time, kept.get(0).getLastModifiedTime());

        // Deleting the row must also remove its folder, which the final exists check confirms.
        List<TemplateHistoryConfig> left = offMain(() -> {
            api.deleteHistoryTemplate(kept.get(0), false, false);
            return api.getHistoryTemplates(false);
        });
        assertTrue(left.isEmpty());
        assertFalse(dir.exists());
    }

    @Test
    public void thePresetTableIsRebuiltWhenTheSystemVersionChanges() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PresetTemplateDao presets = EditorDatabase.Companion.getInstance(context).getPresetTemplateDao();
        List<TemplateGroupConfig> groups = new ArrayList<>();
        // The groups come back as plain Objects and are cast one by one, then passed to realUpdate
        // as the device's presets.
        for (Object group : offMain(() -> TemplateApi.Companion.getInstance(context).getPresetTemplateGroup())) {
            groups.add((TemplateGroupConfig) group);
        }
        int known = 2; // the two templates that are always supported
        // The expected row count after a rebuild is the two always-supported templates plus every
        // template in every group.
        for (TemplateGroupConfig group : groups) {
            known += group.getTemplates().size();
        }
        String system = SystemEditor.INSTANCE.getSystemVersion();
        // the table was filled for an earlier system version: it is rebuilt from the device's presets
        offMain(() -> {
            // A row tagged "earlier" makes the table look filled for another system version, so
            // the count equals known only if realUpdate dropped that row while rebuilding.
            presets.insertAll(List.of(new DatabasePresetTemplate("old_style1", "old", 0,
                    DatabasePresetTemplateKt.PRESET_VERSION, "earlier")));
            CrossListDataModel.Companion.realUpdate(context, groups);
            return null;
        });
        assertEquals(known, (int) offMain(presets::count));
        assertTrue(offMain(() -> presets.isFilledFor(system)));

        // filled for this system version, it stays as it is
        offMain(() -> {
            // This row carries the current system version, so realUpdate must leave the table
            // alone and the extra row raises the count to known + 1.
            presets.insertAll(List.of(new DatabasePresetTemplate("extra_style1", "extra", 0,
                    DatabasePresetTemplateKt.PRESET_VERSION, system)));
            CrossListDataModel.Companion.realUpdate(context, groups);
            return null;
        });
        assertEquals(known + 1, (int) offMain(presets::count));
    }

    @Test
    public void aThemeCardWithNothingAfterItIsKeptByTheSpecialWallpaperFilter() {
        Context context = RuntimeEnvironment.getApplication();
        // The first floor: the placeholder card and the theme's card, with no template after it
        List<TemplateItemBean> items = new ArrayList<>();
        items.add(new TemplateItemBean(-1, 0, null, null, null, null, null, null, null, false, false, false, false));
        items.add(new TemplateItemBean(4, 0, null, null, null, null, null, null, null, false, false, false, false));
        List<FloorItemBean> floors = List.of(new FloorItemBean(0, null, null, items));
        // The filter must return the floors unchanged and must not remove either card from the
        // floor's list.
        assertEquals(floors, new CrossListDataModel(context, null).filterSpecialWallpapers(floors));
        assertEquals(2, items.size());
    }
}
