package com.miui.keyguard.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.miui.keyguard.editor.data.bean.CommonConfig;
import com.miui.keyguard.editor.data.template.TemplateApi;
import com.miui.keyguard.editor.homepage.MainFragment;
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean;
import com.miui.keyguard.editor.homepage.view.CrossViewPager;
import com.miui.keyguard.editor.homepage.view.adapter.FloorViewHolder;
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The template browser: it shows the template floors, a swipe selects another template and apply
 * makes the selected one the current template.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    @Test
    public void browseSwipeAndApply() {
        EditorTestSupport.startNewEditorProcess();
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        EditorTestSupport.idle();

        MainFragment main = (MainFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Keyguard-Editor-MainFragment");
        assertNotNull("the browser is shown first", main);
        CrossViewPager cross = main.getViewPaper();
        EditorTestSupport.idleUntil(() -> cross.getViewPager2().getAdapter() != null);
        assertTrue("the browser lists template floors", cross.getViewPager2().getAdapter().getItemCount() > 0);

        int floor = cross.getSelectedFloorPosition();
        FloorViewHolder holder = cross.getFloorViewHolder(floor);
        assertNotNull(holder);
        int count = holder.getViewPager().getAdapter().getItemCount();
        assertTrue("a floor holds templates", count > 1);
        int before = holder.getSelectedPosition();
        int target = before == 0 ? 1 : 0;
        holder.getViewPager().setCurrentItem(target, false);
        EditorTestSupport.idle();
        Point selected = cross.getSelectedPosition();
        assertNotNull(selected);
        assertEquals("the swipe changes the current template", target, selected.x);

        // back to the template it showed first, and apply it once its screenshot is taken
        holder.getViewPager().setCurrentItem(before, false);
        EditorTestSupport.idleUntil(() -> DeviceScreenshotHelper.isFirstScreenshotFinished);
        TemplateItemBean item = cross.getSelectedItemForFloor(floor);
        assertNotNull(item);
        activity.findViewById(R.id.kg_btn_editor_apply).performClick();
        assertTrue("the editor closes once the template is applied", EditorTestSupport.idleUntil(activity::isFinishing));
        CommonConfig current = EditorTestSupport.onWorkerThread(
                () -> TemplateApi.Companion.getInstance(activity).getCurrentTemplateConfigInternal(false));
        assertNotNull("apply saves a current template", current);
    }
}
