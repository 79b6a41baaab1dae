/*
 * Writes a diagnostic dump of the main looper: a header, the text returned by the looper's
 * messageMonitor.dumpAll, and then the messages still queued. The queued messages are read through
 * reflection, from Looper's private mQueue field and MessageQueue's hidden dump method. dump is
 * the only method that produces output, and onCommand does nothing.
 */
package com.miui.performance.monitor

import android.os.Handler
import android.os.Looper
import android.os.MessageQueue
import android.util.Printer
import java.io.FileDescriptor
import java.io.PrintWriter
import java.lang.reflect.Method
import java.lang.reflect.Modifier

object MessageMonitor : IMonitor {
    override fun onCommand(cmd: String) {
    }

    override fun dump(
        descriptor: FileDescriptor?,
        pw: PrintWriter,
        ss: Array<String?>?
    ) {
        pw.println("<<" + this::class.java.simpleName + ">>")
        pw.println("----------------")

        printMessageMonitor(pw)

        printPendingMessage(pw)

        pw.println("")
    }

    private fun printMessageMonitor(pw: PrintWriter) {
        pw.println(Looper.getMainLooper().messageMonitor.dumpAll(""))
    }

    private fun printPendingMessage(pw: PrintWriter, looper: Looper = Looper.getMainLooper()) {
        val thread = looper.thread
        pw.println(thread.name + " thread pending messages:")

        val mQueueField = looper::class.java.getDeclaredField("mQueue")
        mQueueField.isAccessible = true

        // Clear the final modifier of Looper.mQueue through the runtime's accessFlags field
        val accessFlagsField = mQueueField::class.java.getDeclaredField("accessFlags")
        accessFlagsField.isAccessible = true
        // Masking with FINAL.inv() clears only the final bit and keeps every other modifier, so
        // private final (0x12) becomes private (0x02).
        accessFlagsField.setInt(mQueueField, mQueueField.modifiers and Modifier.FINAL.inv())

        val mQueue = mQueueField.get(looper) as MessageQueue

        val dump: Method =
            mQueue::class.java.getDeclaredMethod("dump", Printer::class.java, String::class.java, Handler::class.java)
        dump.isAccessible = true
        // Passes each line that MessageQueue.dump emits straight into the caller's writer.
        val printer = object : Printer {
            override fun println(x: String?) {
                pw.println(x)
            }
        }
        // The two-space prefix indents each queued message under the thread heading.
        dump.invoke(mQueue, printer, "  ", null)
    }
}
