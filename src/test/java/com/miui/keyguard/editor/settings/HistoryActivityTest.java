/*
 * Exercises the settings page for saved templates under Robolectric. It checks that the template
 * view inflates, and that the apply, delete and customize buttons on a saved template's pager page
 * apply, delete and open that template. Each action test seeds one saved template and builds
 * HistoryActivity. showSavedPage then waits for the pager to be fully visible, moves it to the
 * saved page and waits for the apply button. savedPage finds the holder by scanning the pager's
 * inner RecyclerView children for the holder stored in each child's tag.
 */
package com.miui.keyguard.editor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.keyguard.editor.CommonEditorActivity;
import com.miui.keyguard.editor.EditorTestSupport;
import com.miui.keyguard.editor.R;
import com.miui.keyguard.editor.data.EditorDataTestSupport;
import com.miui.keyguard.editor.data.template.TemplateApi;
import com.miui.keyguard.editor.homepage.view.viewpager.DampViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The settings page of saved templates: the pager of the current and the saved templates, whose apply button
 * applies the shown saved template, whose delete button deletes it and whose customize button edits it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryActivityTest {

    @Test
    public void showsTheSavedTemplatesView() {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Idling the main looper lets posted inflation and layout work run before the view tree is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsTemplateView view = EditorTestSupport.find(activity.getWindow().getDecorView(), SettingsTemplateView.class);
        assertNotNull(view);
        // its content (kg_settings_view_template) is inflated into it
        assertTrue(view.getChildCount() > 0);
    }

    @Test
    public void appliesTheShownSavedTemplate() throws Exception {
        // saveATemplate returns the application, whose TemplateApi instance later reads the
        // current config.
        Application app = EditorDataTestSupport.saveATemplate();
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        showSavedPage(activity);

        // apply lays its applying layer (copies of the shown pages) over the pager and applies the saved template
        activity.findViewById(R.id.apply_button).performClick();
        TemplateApi api = TemplateApi.Companion.getInstance(app);
        // Applying is asynchronous, so the test polls the current template's classic signature
        // until it equals "saved".
        assertTrue("the saved template is the current one", EditorTestSupport.idleUntil(() -> "saved".equals(
                EditorTestSupport.onWorkerThread(() -> api.getCurrentTemplateConfigInternal(false))
                        .getLockscreenInfo().getClockInfo().getClassicSignature())));
    }

    @Test
    public void deletesTheShownSavedTemplate() throws Exception {
        Application app = EditorDataTestSupport.saveATemplate();
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        TemplateHistoryViewHolder saved = showSavedPage(activity);

        // the shown page's delete button asks, the positive answer deletes it behind the delete layer
        assertTrue(saved.getDeleteTemplateButton().performClick());
        EditorTestSupport.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TemplateApi api = TemplateApi.Companion.getInstance(app);
        // The database is checked first and the pager separately, because the page may leave the
        // view after the row is gone.
        assertTrue("the saved template is deleted", EditorTestSupport.idleUntil(() ->
                EditorTestSupport.onWorkerThread(() -> api.getHistoryTemplates(false)).isEmpty()));
        // savedPage returns null once no attached page holds a saved-template holder.
        assertTrue("its page leaves the pager", EditorTestSupport.idleUntil(() -> savedPage(activity) == null));
    }

    @Test
    public void opensTheShownSavedTemplateInTheEditPage() throws Exception {
        EditorDataTestSupport.saveATemplate();
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        TemplateHistoryViewHolder saved = showSavedPage(activity);

        // a tap on the page's customize button (a touch that ends on it, then the click) opens the edit page on it
        View customize = saved.itemView.findViewById(R.id.customize_keyguard_btn);
        int[] location = new int[2];
        customize.getLocationOnScreen(location);
        // The ACTION_UP is placed at the button's centre in screen coordinates, with zero down
        // time, event time and meta state, so the button sees a touch that ends inside it.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                location[0] + customize.getWidth() / 2f, location[1] + customize.getHeight() / 2f, 0);
        customize.dispatchTouchEvent(up);
        customize.performClick();
        // The intent is read from the activity's shadow because the page starts the edit page from
        // the activity.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the edit page is opened", edit);
        // The edit page must receive the saved template's config path in the "argConfigPath"
        // extra.
        assertEquals(saved.getItemData().getHistory().getConfigUri(), edit.getStringExtra("argConfigPath"));
        CommonEditorActivity editor = Robolectric.buildActivity(CommonEditorActivity.class, edit).setup().get();
        EditorTestSupport.idle();
        assertFalse("the edit page stays open", editor.isFinishing());
    }

    /**
     * Once the templates are drawn (the pager shows), swipes it to the saved template's page and waits until its
     * apply button shows.
     */
    private static TemplateHistoryViewHolder showSavedPage(HistoryActivity activity) {
        View pager = activity.findViewById(R.id.spring_layout);
        // Waits both for a saved holder to exist and for the pager's alpha to reach 1 before
        // swiping.
        assertTrue("the saved template is shown", EditorTestSupport.idleUntil(
                () -> savedPage(activity) != null && pager.getAlpha() == 1f));
        TemplateHistoryViewHolder saved = savedPage(activity);
        // setCurrentItem without smooth scrolling jumps straight to the saved page's adapter
        // position.
        EditorTestSupport.find(activity.getWindow().getDecorView(), DampViewPager2.class)
                .setCurrentItem(saved.getBindingAdapterPosition(), false);
        // The apply button becoming visible is the sign that the page change took effect.
        assertTrue(EditorTestSupport.idleUntil(
                () -> activity.findViewById(R.id.apply_button).getVisibility() == View.VISIBLE));
        // the user looks before tapping: the page's delete button fades in, taps within 500 ms are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        EditorTestSupport.idle();
        return saved;
    }

    private static TemplateHistoryViewHolder savedPage(HistoryActivity activity) {
        // The pager's first child is its inner RecyclerView; only attached children are scanned,
        // so a page that is not laid out is not found.
        RecyclerView pages = (RecyclerView) EditorTestSupport.find(activity.getWindow().getDecorView(), DampViewPager2.class).getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            // The holder is read from the kg_template_holder tag; the instanceof check skips other
            // holder kinds, and the type 2 check skips pages that are not saved templates.
            Object holder = pages.getChildAt(i).getTag(R.id.kg_template_holder);
            if (holder instanceof TemplateHistoryViewHolder
                    && ((TemplateHistoryViewHolder) holder).getItemData() != null
                    && ((TemplateHistoryViewHolder) holder).getItemData().getItemType() == 2) {
                return (TemplateHistoryViewHolder) holder;
            }
        }
        return null;
    }
}
