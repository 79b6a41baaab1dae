/*
 * Sets up the provider under test and a second provider that acts as the assistant, then calls
 * execute_action through the content resolver. ShadowBinder fakes who is calling: a pid other than
 * this process's and a uid tied to the assistant's package, with the read permission granted to
 * the app. Each test resets ShadowBinder so that later tests see this process as the caller again.
 */
package com.miui.aod.aiaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * execute_action as the assistant (com.xiaomi.aicr) calls it: the caller check refuses anyone else; the
 * assistant's callback provider (another app's, registered here) gets the same status asynchronously.
 */
@RunWith(RobolectricTestRunner.class)
public class AiActionAodProviderTest {
    private static final Uri URI = Uri.parse("content://com.miui.aod.aiaction");
    /**
     * The fake caller's uid; setPackagesForUid maps it to the assistant's package.
     */
    private static final int CALLER_UID = 10123;
    private Context mContext;

    /** The assistant's side: keeps what the provider reports back. */
    public static class CallbackProvider extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance; setUp clears it so no result
         * leaks from one test to the next.
         */
        static Bundle sLast;
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            // Only result reports are kept; other methods are ignored.
            if (AiActionAodProvider.ACTION_RESULT.equals(method)) {
                sLast = extras;
            }
            return null;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(AiActionAodProvider.class, "com.miui.aod.aiaction");
        Robolectric.setupContentProvider(CallbackProvider.class, "com.xiaomi.aicr.callback");
        CallbackProvider.sLast = null;
    }

    /**
     * Sends one execute_action with request id r1 and the callback URI of CallbackProvider; the
     * reply is null when the provider refuses the caller.
     */
    private Bundle execute(String type) {
        Bundle extras = new Bundle();
        extras.putString(AiActionAodProvider.KEY_TYPE, type);
        extras.putString("action_request_id", "r1");
        extras.putString("action_callback_uri", "content://com.xiaomi.aicr.callback");
        return mContext.getContentResolver().call(URI, AiActionAodProvider.EXECUTE_ACTION, null, extras);
    }

    @Test
    public void onlyTheAssistantWithThePermissionIsServed() throws Exception {
        // Same process, no permission: refused before any action runs.
        assertNull(execute(AiActionConstant.URN_AI_ACTION_GET_AOD_STATUS));
        // A refused call never reaches the callback provider.
        assertNull(CallbackProvider.sLast);

        // A pid one above this process's makes the call look as if it came from another process.
        ShadowBinder.setCallingPid(Process.myPid() + 1);
        ShadowBinder.setCallingUid(CALLER_UID);
        shadowOf(mContext.getPackageManager()).setPackagesForUid(CALLER_UID, "com.xiaomi.aicr");
        // Robolectric's checkCallingPermission checks its own pid and uid, not Binder's calling ones.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("hyperos.permission.READ_AIACTION");
        Bundle reply = execute(AiActionConstant.URN_AI_ACTION_GET_AOD_STATUS);
        assertNotNull(reply);
        // The reply has target_code 0 and carries the status as JSON text in target_out.
        assertEquals(0, reply.getInt("target_code"));
        JSONObject out = new JSONObject(reply.getString("target_out"));
        // Robolectric's framework says the device has no always-on display.
        assertEquals(AiActionConstant.STATUS_CODE_NOT_SUPPORT, out.getInt(AiActionConstant.KEY_STATUS));
        assertEquals(0, out.getInt(AiActionConstant.KEY_RESULT));
        // Checked right after call returns, with no looper idled, so the callback report has
        // already arrived.
        assertNotNull(CallbackProvider.sLast);
        // The callback echoes the request id that was sent in action_request_id.
        assertEquals("r1", CallbackProvider.sLast.getString("target_response_id"));
        JSONObject async = new JSONObject(CallbackProvider.sLast.getString("target_out"));
        // The callback's status and result must equal the reply's.
        assertEquals(out.getInt(AiActionConstant.KEY_STATUS), async.getInt(AiActionConstant.KEY_STATUS));
        assertEquals(out.getInt(AiActionConstant.KEY_RESULT), async.getInt(AiActionConstant.KEY_RESULT));
        // Puts the calling pid and uid back to this process's.
        ShadowBinder.reset();
    }

    @Test
    public void aCallWithoutACallbackUriStillGetsItsReply() throws Exception {
        // The same caller setup as the first test, with ShadowBinder reset in finally.
        ShadowBinder.setCallingPid(Process.myPid() + 1);
        ShadowBinder.setCallingUid(CALLER_UID);
        shadowOf(mContext.getPackageManager()).setPackagesForUid(CALLER_UID, "com.xiaomi.aicr");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("hyperos.permission.READ_AIACTION");
        try {
            // A synchronous call: no request id and no callback provider.
            Bundle extras = new Bundle();
            extras.putString(AiActionAodProvider.KEY_TYPE, AiActionConstant.URN_AI_ACTION_GET_AOD_STATUS);
            Bundle reply = mContext.getContentResolver().call(URI, AiActionAodProvider.EXECUTE_ACTION, null, extras);
            assertNotNull(reply);
            JSONObject out = new JSONObject(reply.getString("target_out"));
            assertEquals(AiActionConstant.STATUS_CODE_NOT_SUPPORT, out.getInt(AiActionConstant.KEY_STATUS));
            // With no callback URI, nothing is reported to CallbackProvider.
            assertNull(CallbackProvider.sLast);
        } finally {
            ShadowBinder.reset();
        }
    }
}
