// Stand-in for the system framework's android.os.perfdebug.PerfDebugMonitor (a system performance monitor, not
// rebuilt): preparing the monitor does nothing.
package android.os.perfdebug;

public final class PerfDebugMonitor {
    private PerfDebugMonitor() {
    }

    public static void prepareMonitor() {
    }
}
