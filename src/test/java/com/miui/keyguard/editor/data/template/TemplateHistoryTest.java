package com.miui.keyguard.editor.data.template;

import static com.miui.keyguard.editor.data.EditorDataTestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miui.keyguard.editor.data.EditorDataTestSupport;
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateHistoryTest {


    @Before
    public void setUp() throws Exception {
        EditorDataTestSupport.startNewProcess();
        EditorDataTestSupport.addPresetTemplate("classic");
    }

    @Test
    public void historyIsKeptWithItsFolderAndDeletedWithIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TemplateApi api = TemplateApi.Companion.getInstance(context);
        long time = 1_700_000_000_000L;
        File dir = new File(new TemplateFilePathGenerator(context).generateHistoryTemplateDir(time));
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "config").createNewFile());

        TemplateHistoryConfig config = new TemplateHistoryConfig("classic", dir + "/config", 0,
                null, null, null, null, null, null, false, false, "image", null, time, "classic",
                0, 0, 0, 0, false);
        List<TemplateHistoryConfig> kept = offMain(() -> {
            api.insertHistoryConfig(config);
            return api.getHistoryTemplates(false);
        });
        assertEquals(1, kept.size());
        assertEquals(time, kept.get(0).getLastModifiedTime());

        List<TemplateHistoryConfig> left = offMain(() -> {
            api.deleteHistoryTemplate(kept.get(0), false, false);
            return api.getHistoryTemplates(false);
        });
        assertTrue(left.isEmpty());
        assertFalse(dir.exists());
    }
}
