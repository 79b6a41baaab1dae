package com.miui.keyguard.editor.history;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.miui.keyguard.editor.R;
import com.miui.keyguard.editor.data.bean.ClockInfo;
import com.miui.keyguard.editor.data.bean.CommonConfig;
import com.miui.keyguard.editor.data.bean.HomeConfig;
import com.miui.keyguard.editor.data.bean.ScreenshotSource;
import com.miui.keyguard.editor.data.bean.TemplateConfig;
import com.miui.keyguard.editor.data.bean.WallpaperInfo;
import com.miui.keyguard.editor.utils.GsonSingletonKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.keyguard.editor.EditorTestSupport;
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig;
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
import java.io.FileOutputStream;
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
        File dir = new File(new TemplateFilePathGenerator(app).generateHistoryTemplateDir(time));
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "config").createNewFile());
        TemplateHistoryConfig saved = new TemplateHistoryConfig("classic", dir + "/config", 0,
                null, null, null, null, null, null, false, false, "image", null, time, "classic",
                0, 0, 0, 0, false);
        EditorTestSupport.onWorkerThread(() -> {
            api.insertHistoryConfig(saved);
            return null;
        });

        HistoryFragment fragment = openHistory();
        RecyclerView list = fragment.getBinding().historyList;
        assertTrue("the saved template is listed", EditorTestSupport.idleUntil(() -> historyPosition(list) >= 0));

        // a long press selects it for deleting, delete asks, the positive answer deletes it
        int position = historyPosition(list);
        list.scrollToPosition(position);
        EditorTestSupport.idle();
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.performLongClick());
        fragment.getBinding().historyDelete.performClick();
        EditorTestSupport.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        // the user reads the question before answering (the dialog drops taps within 500 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the deleted template leaves the list",
                EditorTestSupport.idleUntil(() -> historyPosition(list) < 0));
        assertTrue(EditorTestSupport.onWorkerThread(() -> api.getHistoryTemplates(false)).isEmpty());
        assertFalse(dir.exists());
    }

    @Test
    public void appliesASavedTemplate() throws Exception {
        // the editor's process (the manifest runs the saved templates page there), the device's storage mounted
        ShadowApplication.setProcessName("com.miui.aod:keyguardeditor");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = EditorTestSupport.startNewEditorProcess();
        TemplateApi api = TemplateApi.Companion.getInstance(app);
        // a template applied from the edit page is saved to history when the next one is applied
        assertTrue(applyFromEditPage(api, "saved", Color.RED));
        assertTrue(applyFromEditPage(api, "newer", Color.BLUE));

        HistoryFragment fragment = openHistory();
        RecyclerView list = fragment.getBinding().historyList;
        assertTrue("the saved template is listed", EditorTestSupport.idleUntil(() -> historyPosition(list) >= 0));

        // its apply button applies it: it is the current template again
        int position = historyPosition(list);
        list.scrollToPosition(position);
        // the user looks before tapping (the page drops a tap within 500 ms of the last one)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_template_state).performClick();
        assertTrue("the saved template is the current one", EditorTestSupport.idleUntil(() -> "saved".equals(
                EditorTestSupport.onWorkerThread(() -> api.getCurrentTemplateConfigInternal(false))
                        .getLockscreenInfo().getClockInfo().getClassicSignature())));
    }

    /** The edit page's apply (as TemplateApplyTest does it): a classic clock with a signature, one image for both. */
    private static boolean applyFromEditPage(TemplateApi api, String signature, int color) throws Exception {
        Bitmap image = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), signature + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String json = "{\"source\":\"" + file + "\",\"originResourcePath\":\"" + file
                + "\",\"resourceType\":\"image\",\"infoType\":\"%s\",\"extraInfo\":{\"loopType\":-1},"
                + "\"positionInfo\":{\"left\":0,\"top\":0,\"right\":32,\"bottom\":48,"
                + "\"matrixArr\":[1,0,0,0,1,0,0,0,1]}}";
        WallpaperInfo lock = GsonSingletonKt.getGSON_SINGLETON()
                .fromJson(String.format(json, "LOCK_WALLPAPER"), WallpaperInfo.class);
        WallpaperInfo home = GsonSingletonKt.getGSON_SINGLETON()
                .fromJson(String.format(json, "HOME_WALLPAPER"), WallpaperInfo.class);
        ClockInfo clock = new ClockInfo();
        clock.setTemplateId("classic");
        clock.setClassicSignature(signature);
        CommonConfig config = new CommonConfig(null, 1_700_000_000_000L, 3,
                new TemplateConfig(3, clock, null, lock, null, null, null, "classic", null, 0, 0),
                new HomeConfig(0, home, null, 0));
        ScreenshotSource screenshots = new ScreenshotSource(image, null, null, image,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null);
        return EditorTestSupport.onWorkerThread(() -> (Boolean) BuildersKt.runBlocking(
                EmptyCoroutineContext.INSTANCE, (scope, continuation) -> api.applyEditPageTemplate(config,
                        screenshots, image, image, null, -1L, true, false, false, false, true, continuation)));
    }

    /** The saved templates page, as the editor opens it. */
    private static HistoryFragment openHistory() {
        EditorHistoryActivity activity = Robolectric.buildActivity(EditorHistoryActivity.class).setup().get();
        return (HistoryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Keyguard-Editor-HistoryFragment");
    }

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
