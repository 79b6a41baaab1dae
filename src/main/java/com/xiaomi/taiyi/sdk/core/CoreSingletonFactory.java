/*
 * Each create call builds a new AICore; the holder keeps the first one.
 */
package com.xiaomi.taiyi.sdk.core;

import android.content.Context;

import com.xiaomi.taiyi.sdk.base.utils.SingletonHolder;

/** Makes the process's AICore for CoreSingleton. */
public final class CoreSingletonFactory implements SingletonHolder.Factory<AICore, Context> {
    /**
     * The one shared factory; the private constructor stops others from being made.
     */
    public static final CoreSingletonFactory INSTANCE = new CoreSingletonFactory();

    private CoreSingletonFactory() {
    }

    @Override
    public AICore create(Context context) {
        return new AICore(context);
    }
}
