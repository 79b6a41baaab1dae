/*
 * The first test writes three display settings, runs a full backup into a cache file, changes two
 * of the settings and restores from the file; for example, aod_start goes from 300 to 420 and must
 * read 300 again. The second test gives AodBackupImpl a data package whose cate_prefs_json holds
 * key and value pairs, and checks that each pair lands in Settings.Secure as a string.
 */
package com.miui.aod.backup;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.settingsdk.backup.data.DataPackage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

import miui.app.backup.BackupMeta;

/** The manifest's backup agent backs the display's settings up and puts them back on restore. */
@RunWith(RobolectricTestRunner.class)
public class AodFullBackupAgentTest {

    @Test
    public void settingsComeBackFromTheBackup() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putInt(resolver, "doze_always_on", 1);
        Settings.Secure.putInt(resolver, "aod_show_style", 1);
        Settings.Secure.putInt(resolver, "aod_start", 300);
        // Robolectric builds the agent and runs its onCreate.
        AodFullBackupAgent agent = Robolectric.buildBackupAgent(AodFullBackupAgent.class).create().get();

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "aod.backup");
        // The descriptors are left to the agent's owner; closing one needs java.io opened to Robolectric.
        agent.onFullBackup(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE), 0);

        Settings.Secure.putInt(resolver, "doze_always_on", 0);
        Settings.Secure.putInt(resolver, "aod_start", 420);
        // The meta carries the version the agent itself reports for 0.
        agent.onDataRestore(new BackupMeta(agent.getVersion(0), "device"),
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));

        // The default of -1 makes a missing setting fail the check instead of matching.
        assertEquals(1, Settings.Secure.getInt(resolver, "doze_always_on", -1));
        assertEquals(300, Settings.Secure.getInt(resolver, "aod_start", -1));
    }

    @Test
    public void cloudRestoreAppliesTheBackedUpCategory() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        AodFullBackupAgent agent = Robolectric.buildBackupAgent(AodFullBackupAgent.class).create().get();
        // A backup carrying the category preferences: the style in use and its parameters.
        JSONArray prefs = new JSONArray()
                .put(new JSONObject().put("key", "aod_category_name").put("value", "sun"))
                .put(new JSONObject().put("key", "sun").put("value", "{\"num\":\"2\"}"));
        DataPackage data = new DataPackage();
        // The pairs sit under data inside the cate_prefs_json key.
        data.addKeyJson("cate_prefs_json", new JSONObject().put("data", prefs));

        new AodBackupImpl(agent).onRestoreSettings(RuntimeEnvironment.getApplication(), data, 1);

        assertEquals("sun", Settings.Secure.getString(resolver, "aod_category_name"));
        // The JSON value is stored unchanged, as text, under the key sun.
        assertEquals("{\"num\":\"2\"}", Settings.Secure.getString(resolver, "sun"));
    }
}
