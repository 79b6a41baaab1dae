// Stand-in for the system framework's miui.os.UserHandleEx: the owner (system) user's handle.
package miui.os;

import android.os.UserHandle;

public final class UserHandleEx {
    public static final UserHandle OWNER = UserHandle.of(0);

    private UserHandleEx() {
    }
}
