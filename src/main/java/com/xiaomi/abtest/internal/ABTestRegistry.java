/*
 * A single process-wide instance keeps the clients in a ConcurrentHashMap, so unregister can run
 * on any thread without extra locking.
 */
package com.xiaomi.abtest.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The A/B test clients of the process, one per app name. */
public class ABTestRegistry {
    private static final ABTestRegistry INSTANCE = new ABTestRegistry();

    private final Map<String, Object> mClients = new ConcurrentHashMap<>();

    public static ABTestRegistry getInstance() {
        return INSTANCE;
    }

    /** Forgets the client of appName; a null name is ignored. */
    public void unregister(String appName) {
        // The null check is needed because ConcurrentHashMap rejects null keys.
        if (appName != null) {
            mClients.remove(appName);
        }
    }
}
