package com.miui.keyguard.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;

import com.miui.keyguard.editor.data.bean.CommonConfig;
import com.miui.keyguard.editor.data.template.TemplateApi;
import com.miui.keyguard.editor.edit.EditFragment;
import com.miui.keyguard.editor.edit.base.BaseTemplateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The common editor (action miui.keyguard.editor.common): it opens the current template in the
 * edit page, an edit changes the template and apply saves it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SystemWallpaperManagerShadow.class)
public class CommonEditorActivityTest {

    @Test
    public void editsTheCurrentTemplateAndApplies() {
        EditorTestSupport.startNewEditorProcess();
        Intent intent = new Intent("miui.keyguard.editor.common");
        intent.putExtra("launched_from_package", "com.android.systemui");
        intent.putExtra("argConfigPath", "@MINE");
        intent.putExtra("argTemplateSource", -1L);
        CommonEditorActivity activity =
                Robolectric.buildActivity(CommonEditorActivity.class, intent).setup().get();
        EditorTestSupport.idle();

        EditFragment edit = (EditFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Keyguard-Editor-EditFragment");
        assertNotNull("the edit page opens", edit);
        BaseTemplateView lock = edit.getCombineEditView().getLockTemplateView();
        assertNotNull(lock);
        // the templates report ready (the apply button turns on), then settle before they take edits
        assertTrue(EditorTestSupport.idleUntil(() -> activity.findViewById(R.id.kg_btn_editor_apply).isEnabled()));
        long settled = System.currentTimeMillis() + 1000;
        EditorTestSupport.idleUntil(() -> System.currentTimeMillis() > settled);
        // the user touches the screen
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1f, 1f, 0));
        // edit code 10 picks the wallpaper filter (0: none)
        lock.onEdited(10, 0);
        assertTrue("an edit marks the template edited", lock.isEdited());

        activity.findViewById(R.id.kg_btn_editor_apply).performClick();
        assertTrue("the editor closes once the template is applied", EditorTestSupport.idleUntil(activity::isFinishing));
        CommonConfig current = EditorTestSupport.onWorkerThread(
                () -> TemplateApi.Companion.getInstance(activity).getCurrentTemplateConfigInternal(false));
        assertNotNull(current);
        assertEquals(lock.getTemplateConfig().getLockscreenInfo().getClockInfo().getTemplateId(),
                current.getLockscreenInfo().getClockInfo().getTemplateId());
    }
}
