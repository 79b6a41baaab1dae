/*
 * A callback interface whose methods have empty defaults, so an implementer overrides only the
 * events it cares about.
 */
package com.xiaomi.aicr.common;

/**
 * Told by a manager how its connection to the AI service's plugin went: onServiceConnected with a
 * Constants.STATUS_DEFINE ordinal (OK, or UNSUPPORTED_CAPABILITY), onServiceDisconnected when the
 * service goes away. Both do nothing unless overridden.
 */
public interface AiServiceConnection {

    default void onServiceConnected(int connectStatus) {
    }

    default void onServiceDisconnected() {
    }
}
