/*
 * An unchecked exception with two constructors: one takes a message, and the other wraps a cause,
 * whose toString becomes the message.
 */
package com.xiaomi.opensdk.pdc;

/** A sync request or its answer failed; unchecked, so parsers can throw it from anywhere. */
public class SyncException extends RuntimeException {

    public SyncException(String message) {
        super(message);
    }

    public SyncException(Throwable cause) {
        super(cause);
    }
}
