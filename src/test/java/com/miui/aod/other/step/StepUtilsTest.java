/*
 * Checks that the step queries read the health app's content provider and return nothing when that
 * provider is absent. The nested HealthProvider answers every query with a fixed one-row cursor.
 * The test then calls StepUtils before and after registering that provider under the health
 * authority.
 */
package com.miui.aod.other.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The steps widget reads today's steps and the goal from the health app's provider. */
@RunWith(RobolectricTestRunner.class)
public class StepUtilsTest {

    /** The health app's side (another app's provider): one row per widget path. */
    public static class HealthProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Chooses the cursor only by the end of the path: any URI ending in "/goal" gets the
         * single "goal" column, and every other path gets the four-column steps row.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            if (uri.getPath().endsWith("/goal")) {
                MatrixCursor goal = new MatrixCursor(new String[]{"goal"});
                // The goal is a string here, yet the test expects the int 8000 back, so
                // queryStepGoal must parse the text.
                goal.addRow(new Object[]{"8000"});
                return goal;
            }
            MatrixCursor steps = new MatrixCursor(new String[]{"code", "title", "content", "unit"});
            steps.addRow(new Object[]{"0", "Steps", "1234", "steps"});
            return steps;
        }
        @Override public String getType(Uri uri) { return "vnd.android.cursor.item/steps"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void stepsAndGoalComeFromTheHealthProvider() {
        Context context = RuntimeEnvironment.getApplication();
        // No provider is registered yet, so the steps query has nothing to resolve and must come
        // back null rather than throw.
        assertNull(StepUtils.queryStep(context));

        // From here on, queries to this authority reach HealthProvider. The steps query gets the
        // "1234"/"steps" row and the goal query gets "8000".
        Robolectric.setupContentProvider(HealthProvider.class, "com.mi.health.provider.main");
        StepBean steps = StepUtils.queryStep(context);
        assertEquals("1234", steps.content);
        assertEquals("steps", steps.unit);
        assertEquals(8000, StepUtils.queryStepGoal(context).goal);
    }
}
