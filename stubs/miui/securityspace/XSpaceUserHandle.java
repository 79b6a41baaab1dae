// Stand-in for the system framework's miui.securityspace.XSpaceUserHandle: an app icon as shown for a user, i.e.
// with android's work-profile badge for that user (PackageManager.getUserBadgedIcon).
package miui.securityspace;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

public final class XSpaceUserHandle {
    private XSpaceUserHandle() {
    }

    public static Drawable getXSpaceIcon(Context context, Drawable icon, UserHandle user) {
        if (icon == null || user == null) {
            return icon;
        }
        return context.getPackageManager().getUserBadgedIcon(icon, user);
    }
}
