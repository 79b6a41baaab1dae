/*
 * When the garbage collector finalizes an instance, it unregisters its config's app name from the
 * shared ABTestRegistry.
 */
package com.xiaomi.abtest;

import com.xiaomi.abtest.internal.ABTestRegistry;

public class ABTest {

    private ABTestConfig config;

    private ABTest() {
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        ABTestRegistry.getInstance().unregister(this.config.getAppName());
    }
}
