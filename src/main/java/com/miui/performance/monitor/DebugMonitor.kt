/*
 * Handles the "debug.trace" command by preparing the platform PerfDebugMonitor on Android Q and
 * later, with its catalog property set to "all" while it is prepared when tracing is enabled.
 */
package com.miui.performance.monitor

import android.os.Build
import android.os.SystemProperties
import android.os.perfdebug.PerfDebugMonitor
import com.miui.performance.util.parseArgs
import java.io.FileDescriptor
import java.io.PrintWriter

object DebugMonitor : IMonitor {

    override fun onCommand(cmd: String) {
        with(cmd.parseArgs()) {
            when (get(0)) {
                "debug.trace" -> debugTrace(get(1).toBoolean())
            }
        }
    }

    /**
     * With false, the property keeps its original value during preparation, and in both cases the
     * original value is written back afterwards.
     */
    private fun debugTrace(enable: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val props = "persist.sys.perfdebug.monitor.catalog"
            val origin = SystemProperties.get(props, "")
            // Temporarily switch the catalog while the monitor is prepared, then restore it
            SystemProperties.set(props, if (enable) "all" else origin)
            PerfDebugMonitor.prepareMonitor()
            SystemProperties.set(props, origin)
        }

    }

    override fun dump(fd: FileDescriptor?, pw: PrintWriter, args: Array<String?>?) {
    }
}
