/*
 * Three plain enums that carry no data; ErrorTypeSwitchMap relies on ErrorType's constant names.
 */
package com.xiaomi.opensdk.pdc;

/** Kinds used by the personal data sync: why an upload conflicted, how an operation ended, a record's state. */
public class Constants {

    /** Which key of the record collided with the server's copy; NONE when it did not. */
    public enum ConflictType {
        NONE, ID, UNIQUE_KEY, ETAG
    }

    /** How a sync operation ended. */
    public enum ErrorType {
        OK, RETRIABLE_ERROR, UNRETRIABLE_ERROR, AUTH_FAILED, NEED_RESYNC
    }

    public enum RecordStatus {
        /**
         * A record is either live or marked deleted; there is no other state.
         */
        NORMAL, DELETED
    }
}
