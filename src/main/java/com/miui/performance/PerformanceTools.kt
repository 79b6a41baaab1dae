/*
 * Sets up debug-only performance monitors for an app and routes text commands to them. init always
 * registers a command channel first. Only on debuggable builds running API 28 to 30 does it go on
 * to start a background HandlerThread, create the log, bitmap and perf directories and start crash
 * watching. Each command is split into arguments and then either dumps the monitors to a file,
 * re-ensures the directories, or is passed to the first matching monitor. The getters and
 * doInBackground need that second stage to have run.
 */
package com.miui.performance

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.util.Log
import com.miui.performance.monitor.BinderMonitor
import com.miui.performance.monitor.BitmapMonitor
import com.miui.performance.monitor.ClassMonitor
import com.miui.performance.monitor.DebugMonitor
import com.miui.performance.monitor.EvilMethodMonitor
import com.miui.performance.monitor.FolmeMonitor
import com.miui.performance.monitor.FrameMonitor
import com.miui.performance.monitor.IMonitor
import com.miui.performance.monitor.MainLooperMonitor
import com.miui.performance.monitor.MemoryMonitor
import com.miui.performance.monitor.ViewLeakMonitor
import com.miui.performance.tracer.BinderLogger
import com.miui.performance.util.ensureDirExists
import com.miui.performance.util.match
import com.miui.performance.util.parseArgs
import miui.os.Build
import java.io.File
import java.io.PrintWriter

@SuppressLint("StaticFieldLeak")
object PerformanceTools {

    /**
     * The getter builds a new array on every access, and the array order decides which monitor
     * wins when several match a command.
     */
    private val monitors: Array<IMonitor>
        get() = arrayOf(
            BinderMonitor, BitmapMonitor, ClassMonitor, DebugMonitor,
            EvilMethodMonitor, FolmeMonitor, FrameMonitor,
            MainLooperMonitor, MemoryMonitor, ViewLeakMonitor
        )

    /**
     * Besides holding the app, a non-null value is the only flag that the second stage of init has
     * completed.
     */
    private var context: Context? = null
    private lateinit var bgThread: HandlerThread
    private lateinit var logDir: File
    private lateinit var bitmapDir: File
    private lateinit var miuiPerfDir: File

    fun init(app: Application) {
        this.initCommand(app)

        // Example: a debuggable build on API 31 gets the command channel but no thread or
        // directories, so a later dump command fails in getLogDir and the exception is logged.
        if (!Build.IS_DEBUGGABLE || android.os.Build.VERSION.SDK_INT !in android.os.Build.VERSION_CODES.P..android.os.Build.VERSION_CODES.R) {
            return
        }
        // Only a repeat call that got past the build check reaches this throw, and initCommand has
        // already run again by then.
        if (this.context != null) {
            throw RuntimeException("PerformanceTools has been initialized！")
        }
        this.context = app
        bgThread = HandlerThread("bg.performance", Process.THREAD_PRIORITY_BACKGROUND)
        bgThread.start()
        logDir = context!!.getDir("perf", Context.MODE_PRIVATE)
        logDir.ensureDirExists()
        bitmapDir = File(Environment.getExternalStorageDirectory(), "Pictures/bitmap");
        bitmapDir.ensureDirExists()
        miuiPerfDir = File(Environment.getExternalStorageDirectory(), "MIUI/perf")
        miuiPerfDir.ensureDirExists()

        // The perf directory is created just above, before it is passed here.
        BinderLogger.watchCrash(context!!, miuiPerfDir)
    }

    private fun initCommand(context: Context) {
        // Debuggable builds listen on a Settings.Global key made from the package name, such as
        // com.example.app.perf for package com.example.app. Development builds listen for a
        // broadcast instead, and other builds get no command channel.
        if (Build.IS_DEBUGGABLE) {
            val tag = "${context.packageName}.perf"
            val cr = context.contentResolver
            cr.registerContentObserver(
                Settings.Global.getUriFor(tag), false,
                object : ContentObserver(Handler(Looper.getMainLooper())) {
                    // The observer's handler uses the main looper, so commands run on the main
                    // thread. A null or empty setting is ignored.
                    override fun onChange(selfChange: Boolean) {
                        val command = Settings.Global.getString(cr, tag)
                        if (!command.isNullOrEmpty()) {
                            try {
                                execCommand(command)
                            } catch (e: Exception) {
                                Log.e("PerformanceTools", "execCommand error!", e)
                            }
                        }
                    }
                }
            )
        } else if (Build.IS_DEVELOPMENT_VERSION) {
            context.registerReceiver(
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        if (intent == null) {
                            return
                        }
                        val command = intent.getStringExtra("cmd")
                        if (command != null) {
                            try {
                                execCommand(command)
                            } catch (e: Exception) {
                                Log.e("PerformanceTools", "execCommand error!", e)
                            }
                        }
                    }
                },
                IntentFilter("miui.performance.action.EXEC_COMMAND")
            )
        }
    }

    /**
     * The first argument chooses the action. Exceptions, including those from uninitialized
     * getters, reach the callers' catch blocks and are logged there.
     */
    private fun execCommand(command: String) {
        Log.d("PerformanceTools", "exec $command")

        val argv = command.parseArgs()

        if (argv[0] == "dump") {
            val file = File(getLogDir(), "dump.txt")
            val w = PrintWriter(file, "UTF-8")
            if (argv.size > 1 && argv[1].isNotEmpty()) {
                // Only the first matching monitor is dumped. If no monitor matches, dump.txt is
                // still created but stays empty.
                monitors.find { it.match(argv[1]) }?.dump(null, w, null)
            } else {
                monitors.forEach { it.dump(null, w, null) }
            }
            w.flush()
            w.close()
        } else if (argv[0] == "clear") {
            logDir.ensureDirExists()
            bitmapDir.ensureDirExists()
        } else {
            // The whole raw command string, not the parsed arguments, is used for matching and is
            // forwarded to the monitor.
            monitors.find { it.match(command) }?.onCommand(command)
        }
    }

    /**
     * The lambda runs later on the background thread, not on the caller's thread.
     */
    fun doInBackground(r: () -> Unit) {
        ensureInitialized()
        bgThread.threadHandler.post { r() }
    }

    fun getContext(): Context {
        ensureInitialized()
        return context!!.applicationContext
    }

    fun getBgHandler(): Handler {
        ensureInitialized()
        return bgThread.threadHandler
    }

    fun getLogDir(): File {
        ensureInitialized()
        return logDir
    }

    fun getBitmapDir(): File {
        ensureInitialized()
        return bitmapDir
    }

    /**
     * Every public accessor calls this before it touches the lateinit fields.
     */
    private fun ensureInitialized() {
        if (context == null) {
            throw RuntimeException("PerformanceTools has not been initialized！")
        }
    }

}
