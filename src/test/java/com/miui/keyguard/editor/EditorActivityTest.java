/*
 * Two Robolectric tests of EditorActivity's template browser. Each mounts storage, prepares a
 * fresh editor process, builds the activity and reaches the CrossViewPager through MainFragment.
 * The first selects floor 1, checks its first three preset clocks and swipes one page on. It then
 * waits for the first screenshot, applies, and reads the current template back off the main
 * thread. The second shows the last page of floor 0 and sends a RemoveInfo payload for that page
 * through the floors' adapter. It then checks that the page before it is still bound.
 */
package com.miui.keyguard.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.keyguard.editor.data.bean.CommonConfig;
import com.miui.keyguard.editor.data.template.TemplateApi;
import com.miui.keyguard.editor.homepage.MainFragment;
import com.miui.keyguard.editor.homepage.bean.RemoveInfo;
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean;
import com.miui.keyguard.editor.homepage.view.CrossViewPager;
import com.miui.keyguard.editor.homepage.view.adapter.BaseViewHolder;
import com.miui.keyguard.editor.homepage.view.adapter.FloorViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The template browser: it shows the template floors (the saved ones and the device's presets), a swipe
 * selects another preset and apply makes it the current template.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    @Test
    public void browseSwipeAndApply() {
        // the device's storage is mounted, as on a phone (the editor saves templates only then)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The process is prepared after storage is mounted and before the activity is built.
        EditorTestSupport.startNewEditorProcess();
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        EditorTestSupport.idle();

        MainFragment main = (MainFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Keyguard-Editor-MainFragment");
        assertNotNull("the browser is shown first", main);
        CrossViewPager cross = main.getViewPaper();
        // The floors' adapter is attached after setup, so its item count can only be read once it
        // is non-null.
        EditorTestSupport.idleUntil(() -> cross.getViewPager2().getAdapter() != null);
        assertTrue("the browser lists template floors", cross.getViewPager2().getAdapter().getItemCount() > 0);

        // the device's preset templates (assets/preset_cross_config.json) stand on the floor after "mine"
        assertTrue("the browser lists the preset floor", cross.getViewPager2().getAdapter().getItemCount() > 1);
        // Floor 0 is "mine", so 1 is the first floor after it, where the presets stand.
        int floor = 1;
        cross.selectTargetFloor(floor);
        // A floor's view holder exists only once the outer pager has bound that floor.
        assertTrue(EditorTestSupport.idleUntil(() -> cross.getFloorViewHolder(floor) != null));
        FloorViewHolder holder = cross.getFloorViewHolder(floor);
        java.util.List<String> clocks = new java.util.ArrayList<>();
        // Only the first three items are read; their template ids must be exactly classic,
        // classic_plus and classic_max, in that order.
        for (int i = 0; i < 3; i++) {
            clocks.add(holder.getItem(i).getPreset().getBindItemConfig().getTemplateId());
        }
        assertEquals("the preset floor holds the device's presets",
                java.util.List.of("classic", "classic_plus", "classic_max"), clocks);
        // The target is the page after the selected one; for example, selected 0 gives target 1.
        // Passing false to setCurrentItem jumps there without a smooth scroll.
        int target = holder.getSelectedPosition() + 1;
        holder.getViewPager().setCurrentItem(target, false);
        EditorTestSupport.idle();
        Point selected = cross.getSelectedPosition();
        assertNotNull(selected);
        // The selected position is a Point whose x is the page and whose y is the floor.
        assertEquals("the swipe changes the current template", new Point(target, floor), selected);

        // apply the preset it swiped to
        TemplateItemBean item = cross.getSelectedItemForFloor(floor);
        assertNotNull(item);
        assertNotNull("a preset template is selected", item.getPreset());
        String presetClock = item.getPreset().getBindItemConfig().getTemplateId();
        // apply waits for the screenshot of the current template, which is taken off the main thread
        assertTrue(EditorTestSupport.idleUntil(
                () -> com.miui.keyguard.editor.utils.DeviceScreenshotHelper.isFirstScreenshotFinished));
        activity.findViewById(R.id.kg_btn_editor_apply).performClick();
        assertTrue("the editor closes once the template is applied", EditorTestSupport.idleUntil(activity::isFinishing));
        // The current template is read off the main thread after finishing and has to carry the
        // swiped preset's clock id.
        CommonConfig current = EditorTestSupport.onWorkerThread(
                () -> TemplateApi.Companion.getInstance(activity).getCurrentTemplateConfigInternal(false));
        assertNotNull("apply saves a current template", current);
        assertEquals("the current template has the preset's clock", presetClock,
                current.getLockscreenInfo().getClockInfo().getTemplateId());
    }

    @Test
    public void deletingTheShownLastPageOfMyFloorKeepsThePageBefore() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditorTestSupport.startNewEditorProcess();
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        EditorTestSupport.idle();
        CrossViewPager cross = ((MainFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Keyguard-Editor-MainFragment")).getViewPaper();
        assertTrue(EditorTestSupport.idleUntil(() -> cross.getFloorViewHolder(0) != null));
        FloorViewHolder mine = cross.getFloorViewHolder(0);
        // A ViewPager2's first child is its inner RecyclerView, which gives the page count and the
        // bound view holders.
        RecyclerView pages = (RecyclerView) mine.getViewPager().getChildAt(0);
        // last is the index of the final page; for example, 3 pages give last = 2. The assertion
        // needs at least two pages.
        int last = pages.getAdapter().getItemCount() - 1;
        assertTrue("my floor holds several pages", last > 0);
        // The item before the last page is kept, so that it can be compared by identity after the
        // removal.
        TemplateItemBean before = mine.getItem(last - 1);
        mine.getViewPager().setCurrentItem(last, false);
        EditorTestSupport.idle();

        // the end of the delete animation tells my floor (floor 0) to drop the page it shows
        cross.getViewPager2().getAdapter().notifyItemChanged(0, new RemoveInfo(last));
        EditorTestSupport.idle();
        // Exactly last pages stay laid out, one fewer than before the removal.
        assertEquals(last, pages.getChildCount());
        // assertSame requires the very same item object, not an equal copy, at position last − 1.
        assertSame("the page before it stays", before,
                ((BaseViewHolder<?, ?>) pages.findViewHolderForAdapterPosition(last - 1)).getItemData());
    }
}
