/*
 * Reports how many animation targets the Folme library currently holds, split into view-based and
 * value-based targets, with how many of each are valid. dump first checks by reflection that the
 * library class can be loaded, then walks Folme.getTargets() once while counting, and prints a
 * short block. onCommand does nothing.
 */
package com.miui.performance.monitor

import java.io.FileDescriptor
import java.io.PrintWriter

import miuix.animation.Folme
import miuix.animation.ValueTarget
import miuix.animation.ViewTarget

object FolmeMonitor : IMonitor {

    override fun onCommand(cmd: String) {

    }

    override fun dump(fd: FileDescriptor?, pw: PrintWriter, args: Array<String?>?) {
        // If the class cannot be loaded, nothing is printed, and Folme itself is never touched.
        if (!checkFolme()) {
            return
        }
        val targets = Folme.getTargets()
        var viewTargetTotal = 0
        var valueTargetTotal = 0
        var validViewTarget = 0
        var validValueTarget = 0
        // Targets of any other type are skipped, so the printed total counts only these two kinds.
        for (item in targets) {
            if (item is ViewTarget) {
                viewTargetTotal++
                if (item.isValid) {
                    validViewTarget++
                }
            } else if (item is ValueTarget) {
                valueTargetTotal++
                if (item.isValid) {
                    validValueTarget++
                }
            }
        }
        pw.println("<<FolmeMonitor>>")
        pw.println("----------------")
        pw.println("Folme targets total: " + (viewTargetTotal + valueTargetTotal))
        pw.println("ViewTarget total: $viewTargetTotal valid: $validViewTarget")
        pw.println("ValueTarget total: $valueTargetTotal valid: $validValueTarget")
        pw.println("")
    }

    /**
     * Any Exception from the lookup yields false.
     */
    private fun checkFolme(): Boolean {
        return try {
            // check if the class exists
            Class.forName("miuix.animation.Folme")
            true
        } catch (e: Exception) {
            false
        }
    }
}
