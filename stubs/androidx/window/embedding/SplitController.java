// Stand-in for androidx.window (1.1+, not served): SplitController. The window extensions that split a task belong to
// the device; this host has none, so splitting is unavailable, as the real library reports on such a device.
package androidx.window.embedding;

import android.content.Context;

public final class SplitController {
    private static final SplitController INSTANCE = new SplitController();

    public static SplitController getInstance(Context context) {
        return INSTANCE;
    }

    public SplitSupportStatus getSplitSupportStatus() {
        return SplitSupportStatus.SPLIT_UNAVAILABLE;
    }

    /**
     * An enum here; the library's SplitSupportStatus is a class with constant fields.
     */
    public enum SplitSupportStatus {
        SPLIT_AVAILABLE, SPLIT_UNAVAILABLE, SPLIT_ERROR_PROPERTY_NOT_DECLARED
    }
}
