/*
 * Starts CommonDialogActivity with an ACTION_ATTACH_DATA intent that carries a content URI and
 * resourceType "image", then waits for its dialog to show. It clicks the first of the three list
 * entries and checks the started activity: CommonEditorActivity with wallpaperTarget "lock",
 * fromFrontDialog true and the same data URI, after which the dialog activity finishes.
 */
package com.miui.keyguard.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The wallpaper target dialog: an image handed in is offered for the lock screen, the home screen
 * or both, and the choice opens the editor with it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonDialogActivityTest {

    @Test
    public void choosingLockScreenOpensTheEditorForTheLockScreen() {
        EditorTestSupport.startNewEditorProcess();
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA, Uri.parse("content://media/external/images/media/7"));
        intent.putExtra("resourceType", "image");
        ActivityController<CommonDialogActivity> controller =
                Robolectric.buildActivity(CommonDialogActivity.class, intent).setup();
        CommonDialogActivity activity = controller.get();
        // The wait also ends if the activity finishes, so an activity that closes without showing
        // a dialog fails the next assertion instead of waiting for nothing.
        EditorTestSupport.idleUntil(() -> activity.getMDialog() != null || activity.isFinishing());
        assertNotNull("the target dialog shows", activity.getMDialog());
        assertTrue(activity.getMDialog().isShowing());

        // The list is searched in the dialog's own window, since it is not in the activity's view
        // tree.
        ListView items = EditorTestSupport.find(activity.getMDialog().getWindow().getDecorView(), ListView.class);
        assertNotNull(items);
        assertEquals(3, items.getAdapter().getCount());
        // The click uses a view built by the adapter for position 0; position 0 must map to the
        // lock target asserted below.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        EditorTestSupport.idle();

        // Returns null if the click started nothing, which the next assertion reports.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CommonEditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("lock", started.getStringExtra("wallpaperTarget"));
        assertTrue(started.getBooleanExtra("fromFrontDialog", false));
        assertEquals(intent.getData(), started.getData());
        assertTrue(activity.isFinishing());
    }
}
