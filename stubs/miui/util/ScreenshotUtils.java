// Stand-in for the system framework's miui.util.ScreenshotUtils: only the blur radius constant the app reads
// (25, the largest radius android's blur accepts).
package miui.util;

public final class ScreenshotUtils {
    public static final int DEFAULT_SCREEN_BLUR_RADIUS = 25;

    private ScreenshotUtils() {
    }
}
