/*
 * Robolectric tests, with native graphics and a shadowed system wallpaper manager, that drive
 * CommonEditorActivity as SystemUI launches it. openEditor prepares a fresh editor process and
 * starts the activity. lockTemplate then waits until the edit fragment's lock template is ready
 * and moves the clock past the tap throttle. The tests edit the clock, signature, wallpaper or
 * glass filter through views or template methods. apply presses the apply button, waits for the
 * activity to finish and reads the saved current template back off the main thread. One test draws
 * an icon with colour mode 2 and checks the inverted pixel. all and windowRoots search view trees,
 * including dialog windows.
 */
package com.miui.keyguard.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.keyguard.editor.data.bean.ClockInfo;
import com.miui.keyguard.editor.data.bean.MagicType;
import com.miui.keyguard.editor.data.bean.CommonConfig;
import com.miui.keyguard.editor.data.bean.SignatureInfo;
import com.miui.keyguard.editor.data.bean.TemplateConfig;
import com.miui.keyguard.editor.data.template.TemplateApi;
import com.miui.keyguard.editor.edit.EditFragment;
import com.miui.keyguard.editor.edit.base.BaseClockView;
import com.miui.keyguard.editor.edit.base.BaseTemplateView;
import com.miui.keyguard.editor.edit.base.TemplateViewsKt;
import com.miui.keyguard.editor.edit.signature.SignatureEditKeysKt;
import com.miui.keyguard.editor.edit.view.EditorDialogTitleView;
import com.miui.keyguard.editor.edit.view.StyleSelectorAdapter;
import com.miui.keyguard.editor.edit.wallpaper.GLTextureView;
import com.miui.keyguard.editor.homepage.view.adapter.FontFilterColorAdapter;
import com.miui.keyguard.editor.view.ClockTemplatePagerView;
import com.miui.keyguard.editor.view.FontFilterView;
import com.miui.miwallpaper.opengl.moru.MoruGlassAnimatorProgram;
import com.miui.miwallpaper.opengl.moru.MoruGlassParam;
import com.miui.miwallpaper.opengl.ordinary.AnimatorProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The common editor (action miui.keyguard.editor.common), as SystemUI opens it: it shows the
 * current template in the edit page; the clock area opens the clock's editor (clock templates,
 * fonts, colours), the signature takes text, the wallpaper button opens the picker whose result
 * replaces the wallpaper; apply saves it and SystemUI closes the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SystemWallpaperManagerShadow.class)
public class CommonEditorActivityTest {

    @Test
    public void editsTheClockSignatureAndWallpaperAndApplies() throws Exception {
        CommonEditorActivity activity = openEditor();
        BaseTemplateView lock = lockTemplate(activity);
        // The clock and wallpaper are captured before any edit, so the saved template can be
        // compared against them after apply.
        ClockInfo before = currentTemplate(activity).getLockscreenInfo().getClockInfo();
        String wallpaperBefore = currentTemplate(activity).getLockscreenInfo().getWallpaperInfo().getSource();

        // the font tab: another font; then another colour than the automatic one
        EditorDialogTitleView editor = openClockEditor(lock);
        // Index 1 selects the sheet's second tab. Its selector list is then the first RecyclerView
        // found under R.id.selector.
        editor.switchTargetWithTitle(1);
        EditorTestSupport.idle();
        clickAnotherItem(EditorTestSupport.find(editor.findViewById(R.id.selector), RecyclerView.class));
        RecyclerView colours = null;
        // The first FontFilterView can hold several RecyclerViews. Only a shown one whose adapter
        // is a FontFilterColorAdapter is the colour list, and the first such list is kept.
        for (RecyclerView list : all(all(editor, FontFilterView.class).get(0), RecyclerView.class)) {
            if (list.getAdapter() instanceof FontFilterColorAdapter && list.isShown()) {
                colours = list;
                break;
            }
        }
        assertNotNull("the clock editor offers colours", colours);
        // Scrolling and idling binds position 1. findViewHolderForAdapterPosition returns null for
        // an unbound position, so without this the next line could fail.
        colours.scrollToPosition(1);
        EditorTestSupport.idle();
        assertTrue(colours.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.color_select_view).performClick());
        // Advancing the looper clock by 500 ms runs delayed work and moves past the 500 ms tap
        // throttle before the sheet is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((BaseClockView) lock.getClockLayer()).dismissBottomSheet();
        EditorTestSupport.idle();

        // a tap on the signature focuses its field, which takes the typing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick returns true only when a click listener took the tap, so this asserts that
        // the signature frame reacts.
        assertTrue(lock.findViewById(R.id.kg_signature_area_frame).performClick());
        EditorTestSupport.idle();
        EditText signature = null;
        // The focused EditText among the lock template's descendants is taken as the signature
        // field.
        for (EditText text : all(lock, EditText.class)) {
            if (text.isFocused()) {
                signature = text;
            }
        }
        assertNotNull("the signature takes the typing", signature);
        // twelve characters, saved whole (a too narrow signature width would cut them)
        signature.setText("Good morning");
        EditorTestSupport.idle();

        // the wallpaper button opens the picker, whose picked image replaces the wallpaper
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View picker = lock.getPrimaryButtonBar().getWallpaperPickerButton();
        // The button is triggered through an accessibility click. The assertion checks that the
        // view handled the action.
        assertTrue(picker.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null));
        EditorTestSupport.idle();
        // The picker is started for a result. getNextStartedActivityForResult returns null when
        // nothing was started, which the next assertion reports.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the wallpaper picker is asked", pick);
        File image = new File(activity.getCacheDir(), "picked.png");
        // A 108×240 solid green PNG is written to the cache, so that the result can point at a
        // real image file.
        Bitmap bitmap = Bitmap.createBitmap(108, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0, 128, 0));
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's answer is fed back as request code 114, with the file's absolute path and
        // the type "image" as extras.
        shadowOf(activity).receiveResult(pick.intent, 114, new Intent()
                .putExtra("resourcePath", image.getAbsolutePath()).putExtra("resourceType", "image"));
        // idleUntil returns whether the condition became true, so a wallpaper that never changes
        // fails here instead of hanging.
        assertTrue("the picked wallpaper marks the template edited",
                EditorTestSupport.idleUntil(lock::isWallpaperHasChanged));

        ClockInfo saved = apply(activity).getLockscreenInfo().getClockInfo();
        // Only the font and colour changed, so the template id has to survive apply while the
        // style and primary colour differ.
        assertEquals(before.getTemplateId(), saved.getTemplateId());
        assertNotEquals("the font is saved", before.getStyle(), saved.getStyle());
        assertNotEquals("the colour is saved", before.getPrimaryColor(), saved.getPrimaryColor());
        assertEquals("Good morning", saved.getClassicSignature());
        // The wallpaper source is read from the stored template again and compared with the value
        // captured before the edit.
        assertNotEquals("the wallpaper is saved", wallpaperBefore,
                currentTemplate(activity).getLockscreenInfo().getWallpaperInfo().getSource());
    }

    @Test
    public void switchesTheClockTemplateAndApplies() throws Exception {
        CommonEditorActivity activity = openEditor();
        BaseTemplateView lock = lockTemplate(activity);
        String templateBefore = lock.getTemplateConfig().getLockscreenInfo().getClockInfo().getTemplateId();
        int styleBefore = lock.getTemplateConfig().getLockscreenInfo().getClockInfo().getStyle();
        // This clock layer instance is kept so that its replacement can be detected by identity
        // below.
        BaseClockView clock = lock.getClockLayer();

        // the clock-template tab lists its rows of clocks; another clock takes the template's place
        EditorDialogTitleView editor = openClockEditor(lock);
        // Index 0 selects the first tab, which holds the clock-template rows.
        editor.switchTargetWithTitle(0);
        EditorTestSupport.idle();
        // The RecyclerViews under the first ClockTemplatePagerView are collected. The search below
        // skips the first one found and looks only at the rest.
        List<RecyclerView> rows = all(all(editor, ClockTemplatePagerView.class).get(0), RecyclerView.class);
        View other = null;
        for (RecyclerView row : rows.subList(1, rows.size())) {
            // The inner condition stops at the first unselected child; once one is found, later
            // rows end their loop at once.
            for (int i = 0; i < row.getChildCount() && other == null; i++) {
                if (!row.getChildAt(i).isSelected()) {
                    other = row.getChildAt(i);
                }
            }
        }
        assertNotNull("another clock template", other);
        // The row and adapter position are noted before the click, because the clicked view may be
        // rebound to another position afterwards.
        RecyclerView row = (RecyclerView) other.getParent();
        int position = row.getChildAdapterPosition(other);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(other.performClick());
        // The check is by reference: the clock view has to become a new instance, not just a
        // changed one.
        assertTrue("the new clock takes the template's place",
                EditorTestSupport.idleUntil(() -> lock.getMiuiClockView() != clock));
        // Selection is re-read through the adapter position, which stays valid even if the view
        // was rebound.
        assertTrue(row.findViewHolderForAdapterPosition(position).itemView.isSelected());
        ClockInfo switched = lock.getTemplateConfig().getLockscreenInfo().getClockInfo();
        // A different clock shows up either as another template id or, within the same template
        // id, as another style.
        assertTrue(!switched.getTemplateId().equals(templateBefore) || switched.getStyle() != styleBefore);
        lock.getMiuiClockView().dismissBottomSheet();
        EditorTestSupport.idle();

        // The values read from the live template before apply have to match what was stored.
        ClockInfo saved = apply(activity).getLockscreenInfo().getClockInfo();
        assertEquals(switched.getTemplateId(), saved.getTemplateId());
        assertEquals(switched.getStyle(), saved.getStyle());
    }

    @Test
    public void aMagazineClockWithNoSavedSignatureSavesTheTypedOne() {
        CommonEditorActivity activity = openEditor();
        BaseTemplateView lock = lockTemplate(activity);
        BaseClockView clock = lock.getClockLayer();
        // the clock-template tab's magazine B clock carries no signature, nor does the current template
        ClockInfo magazine = new ClockInfo();
        magazine.setTemplateId("magazine_b");
        lock.switchClockTemplate(new TemplateConfig(1, magazine, null, null, null, null, null,
                "magazine_b_style1", null, 0, 0));
        assertTrue(EditorTestSupport.idleUntil(() -> lock.getMiuiClockView() != clock));
        // onEdited with the signature key hands over the text as the typing would, without going
        // through an EditText.
        lock.getMiuiClockView().onEdited(SignatureEditKeysKt.CLOCK_SIGNATURE, "Good morning");
        EditorTestSupport.idle();

        // A SignatureInfo has to exist after apply even though neither the clock nor the template
        // had one before.
        SignatureInfo saved = apply(activity).getLockscreenInfo().getSignatureInfo();
        assertNotNull("the signature is saved", saved);
        assertEquals("Good morning", saved.getContent());
    }

    @Test
    public void tappingTheMagazineBSignatureSlidesItsFrameUpForEditing() {
        BaseTemplateView lock = lockTemplate(openEditor());
        BaseClockView clock = lock.getClockLayer();
        ClockInfo magazine = new ClockInfo();
        magazine.setTemplateId("magazine_b");
        lock.switchClockTemplate(new TemplateConfig(1, magazine, new SignatureInfo("magazine_b",
                "Hello", 0, 0, 0, 0, 13, false, 0, 0f, 0f, 0f), null, null, null, null,
                "magazine_b_style1", null, 0, 0));
        assertTrue(EditorTestSupport.idleUntil(() -> lock.getMiuiClockView() != clock));
        // One second of looper time keeps the following tap outside the tap throttle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        lock.findViewById(R.id.kg_signature_area_frame).performClick();
        EditorTestSupport.idle();
        // A negative Y means the frame's top now sits above its parent's top edge.
        assertTrue("the signature frame moves up",
                lock.findViewById(R.id.signature_magazine_b_frame).getY() < 0);
    }

    @Test
    public void aGlassFilterSwitchesTheWallpaperRenderersProgram() {
        BaseTemplateView lock = lockTemplate(openEditor());
        // the effects template shows its image wallpaper in the GL layer, drawn by the plain program
        GLTextureView layer = EditorTestSupport.find(lock, GLTextureView.class);
        // Comparing the exact class tells the plain program apart from any subclass of it, such as
        // the glass program checked below.
        assertEquals(AnimatorProgram.class, layer.getGlassRender().getAnimator().getClass());

        // the filter sheet's pick of the prism glass (edit code 10) draws with that glass's program
        lock.onEdited(10, MagicType.TYPE_VERTICAL_3);
        EditorTestSupport.idle();
        // The animator is fetched again, because the edit may install a new program object.
        AnimatorProgram program = layer.getGlassRender().getAnimator();
        assertTrue(program instanceof MoruGlassAnimatorProgram);
        // The installed glass program has to report the prism's index as its glass id.
        assertEquals(MoruGlassParam.PRISM.index, program.getGlassId());
    }

    @Test
    public void aLightWallpaperInvertsTheWallpaperButtonsIcon() {
        // the home wallpaper button's extra icon takes colour mode 2 over a light wallpaper
        Bitmap grey = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // The grey is 64 in each channel. An inverted draw gives 255 − 64 = 191 per channel, which
        // the assertion expects.
        grey.eraseColor(Color.rgb(64, 64, 64));
        ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
        icon.setImageBitmap(grey);
        TemplateViewsKt.setColorMode(icon, 2);
        // The view needs 1×1 bounds for draw to produce a pixel.
        icon.layout(0, 0, 1, 1);
        Bitmap drawn = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(drawn));
        assertEquals("the icon is drawn inverted", Color.rgb(191, 191, 191), drawn.getPixel(0, 0));
    }

    /** SystemUI connects to the editor's service and opens the common editor on the current template. */
    private static CommonEditorActivity openEditor() {
        // The process is prepared and keyguard connected before the activity is built, so the
        // activity starts with that state in place.
        EditorTestSupport.startNewEditorProcess();
        EditorTestSupport.connectKeyguard();
        // template saves write to external storage only while it is mounted
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The action and extras are those SystemUI supplies: launching package, argConfigPath
        // "@MINE" and argTemplateSource −1. They are passed through unchanged.
        Intent intent = new Intent("miui.keyguard.editor.common");
        intent.putExtra("launched_from_package", "com.android.systemui");
        intent.putExtra("argConfigPath", "@MINE");
        intent.putExtra("argTemplateSource", -1L);
        CommonEditorActivity activity =
                Robolectric.buildActivity(CommonEditorActivity.class, intent).setup().get();
        // Drains the main looper, so that the fragment is added before the caller looks it up.
        EditorTestSupport.idle();
        return activity;
    }

    /** The edit page's lock template, once it is ready for edits. */
    private static BaseTemplateView lockTemplate(CommonEditorActivity activity) {
        // The edit page is found by its fragment tag; a missing fragment fails the first
        // assertion.
        EditFragment edit = (EditFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Keyguard-Editor-EditFragment");
        assertNotNull("the edit page opens", edit);
        BaseTemplateView lock = edit.getCombineEditView().getLockTemplateView();
        assertNotNull(lock);
        // the templates report ready (the apply button turns on) and frame their parts for editing
        assertTrue(EditorTestSupport.idleUntil(() -> activity.findViewById(R.id.kg_btn_editor_apply).isEnabled()));
        assertTrue(EditorTestSupport.idleUntil(() -> lock.findViewById(R.id.kg_time_area_frame) != null));
        // the app drops taps within 500 ms of the last one (uptime starts near 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A down and a cancel at time 0 and point (1, 1) pass through the activity's dispatch
        // without completing a tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1f, 1f, 0));
        return lock;
    }

    /** A tap on the clock area opens the clock's editor sheet with its tabs. */
    private static EditorDialogTitleView openClockEditor(BaseTemplateView lock) {
        assertTrue(lock.findViewById(R.id.kg_time_area_frame).performClick());
        EditorTestSupport.idle();
        // showBottomSheetModal has to return true for the test to go on.
        assertTrue("the clock editor shows", ((BaseClockView) lock.getClockLayer()).showBottomSheetModal());
        // The sheet lives in its own window, so every window root is searched rather than only the
        // activity's view tree.
        for (View root : windowRoots()) {
            List<EditorDialogTitleView> found = all(root, EditorDialogTitleView.class);
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        // Reached only when no window root contains an EditorDialogTitleView.
        throw new AssertionError("the clock editor shows its tabs");
    }

    /** Apply closes the editor (SystemUI finishes it) and the saved current template is returned. */
    private static CommonConfig apply(CommonEditorActivity activity) {
        // One second of looper time keeps the apply tap outside the tap throttle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.kg_btn_editor_apply).performClick();
        // The template is read back only once the activity is finishing, after apply has
        // completed.
        assertTrue("the editor closes once the template is applied", EditorTestSupport.idleUntil(activity::isFinishing));
        return currentTemplate(activity);
    }

    private static CommonConfig currentTemplate(CommonEditorActivity activity) {
        // The stored current template is read through EditorTestSupport.onWorkerThread instead of
        // on the test's main thread.
        return EditorTestSupport.onWorkerThread(
                () -> TemplateApi.Companion.getInstance(activity).getCurrentTemplateConfigInternal(false));
    }

    /** Taps an item of the selector that is not the selected one. */
    private static void clickAnotherItem(RecyclerView list) {
        assertNotNull(list);
        EditorTestSupport.idle();
        // Only attached children are considered. The first whose adapter position differs from the
        // selected index is clicked; if every child is the selected one, the method throws.
        int selected = ((StyleSelectorAdapter<?>) list.getAdapter()).getSelectedIndex();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (list.getChildAdapterPosition(item) != selected) {
                assertTrue(item.performClick());
                EditorTestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no other item among " + list.getChildCount());
    }

    @SuppressWarnings("unchecked")
    private static List<View> windowRoots() {
        try {
            // Reflection reads WindowManagerGlobal's hidden mViews list, which holds the root view
            // of each attached window.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            // The list is copied, so that windows added or removed later do not change what the
            // caller iterates.
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            // Any reflective failure becomes a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> List<T> all(View root, Class<T> type) {
        // The search is depth-first and pre-order, including root itself. Matches therefore come
        // parent before children in child order, and get(0) is the outermost match.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add((T) root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(all(group.getChildAt(i), type));
            }
        }
        return found;
    }
}
