/*
 * Holds an Android Context in a static field so code that has none can read it after setContext is
 * called.
 */
package brisalor.utils;

import android.content.Context;

public class PublicParam {
    private static Context mContext;
    private static final float[] mResolution = new float[2];

    public static void setContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }
}
