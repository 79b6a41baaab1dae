/*
 * Sets the contract shared by the monitors: onCommand takes a text command, and dump writes a
 * report to the given PrintWriter.
 */
package com.miui.performance.monitor

import java.io.FileDescriptor
import java.io.IOException
import java.io.PrintWriter
import java.lang.reflect.InvocationTargetException

interface IMonitor {
    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class)
    fun onCommand(cmd: String)
    fun dump(fd: FileDescriptor?, pw: PrintWriter, args: Array<String?>?)
}
