/*
 * Stores settings in the multi-process MMKV store with ID category. Outside the AOD process,
 * string writes go through PartProvider's call method for the current user, and string reads do so
 * only when that user is not 0. Otherwise the store is used directly. Int access always uses the
 * store directly.
 */
package com.miui.aod.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.miui.aod.Utils;
import com.miui.aod.part.PartProvider;
import com.miui.aod.utils.ContentProviderUtils;
import com.miui.aod.utils.UserHandleUtils;
import com.tencent.mmkv.MMKV;

public class CategoryPrefs{

    private static final String TAG = "CategoryPrefs";

    /**
     * The context is unused. The store is opened by ID in multi-process mode.
     */
    public static SharedPreferences get(Context context) {
        return MMKV.mmkvWithID("category", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * A null reply from the provider falls back to def. Otherwise the value is read from the reply
     * under the key getString.
     */
    public static String getString(Context ctx, String key, String def) {
        if (UserHandleUtils.USER_CURRENT != 0 && !Utils.isAodProcess()) {
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = ContentProviderUtils.maybeAddUserId(PartProvider.URI_PART, UserHandleUtils.USER_CURRENT);
            Bundle reply = cr.call(uri, "getString", key, null);
            if (reply == null) {
                return def;
            } else {
                return reply.getString("getString", def);
            }
        } else {
            return CategoryPrefs.get(ctx).getString(key, def);
        }
    }

    /**
     * The provider gets key and value in a Bundle with method putString. The in-process path
     * commits synchronously, unlike putInt, which applies.
     */
    public static void putString(Context ctx, String key, String value) {
        Log.i(TAG, "key=" + key +"; value=" + value
                + "; UserHandleUtils.USER_CURRENT=" + UserHandleUtils.USER_CURRENT
                + "; Utils.isAodProcess()=" + Utils.isAodProcess());
        if (!Utils.isAodProcess()) {
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = ContentProviderUtils.maybeAddUserId(PartProvider.URI_PART, UserHandleUtils.USER_CURRENT);
            Bundle arg = new Bundle();
            arg.putString("key", key);
            arg.putString("value", value);
            cr.call(uri, "putString", null, arg);
        } else {
            get(ctx).edit().putString(key, value).commit();
        }
    }

    public static int getInt(Context ctx, String key, int def) {
        return get(ctx).getInt(key, def);
    }

    public static void putInt(Context ctx, String key, int value) {
        get(ctx).edit().putInt(key, value).apply();
    }

    public interface id {
    }
}
