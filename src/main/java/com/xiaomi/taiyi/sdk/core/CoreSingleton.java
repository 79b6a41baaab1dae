/*
 * Passes CoreSingletonFactory.INSTANCE to the SingletonHolder constructor and adds nothing else.
 */
package com.xiaomi.taiyi.sdk.core;

import com.xiaomi.taiyi.sdk.base.utils.SingletonHolder;

public final class CoreSingleton extends SingletonHolder {

    public CoreSingleton() {
        super(CoreSingletonFactory.INSTANCE);
    }
}
