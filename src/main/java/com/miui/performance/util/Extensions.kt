/*
 * Extension helpers for views, bitmaps, monitors, files and argument strings: lazy child
 * iteration, text identities for bitmaps and views, a framework-versus-custom view check, matching
 * a monitor against a command, directory preparation and "key=value" splitting. Each helper is
 * stateless and stands alone.
 */
package com.miui.performance.util

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.miui.performance.monitor.IMonitor
import java.io.File

val ViewGroup.children
    get() = sequence {
        // childCount is read once when iteration starts, and each child is fetched only as the
        // sequence is consumed.
        repeat(childCount) { yield(getChildAt(it)) }
    }

fun Bitmap.identity(): String {
    return "${allocationByteCount}_${nativeInstance}"
}

@SuppressLint("ResourceType")
fun View.identity(includeAttachState: Boolean = true): String {
    // Builds text like "+ android.widget.TextView{1a2b3c, app:id/title, V}": the attach sign,
    // class name, identity hash in hex, resource name and a visibility letter.
    return buildString(128) {
        if (includeAttachState) {
            append(if (isAttachedToWindow) '+' else '-')
            append(" ")
        }
        append(this@identity.javaClass.name)
        append('{')
        append(System.identityHashCode(this@identity).toString(radix = 16))
        append(", ")
        val id = id
        if (id != -1) {
            // Only positive ids with a nonzero top byte get a name; other ids leave the slot
            // between the commas empty, and a failed lookup writes the id in hex instead.
            if (id > 0 && id.ushr(24) != 0) {
                try {
                    append(
                        when (id and -0x1000000) {
                            0x7f000000 -> "app"
                            0x01000000 -> "android"
                            else -> resources.getResourcePackageName(this@identity.id)
                        }
                    )
                    append(":")
                    append(resources.getResourceTypeName(this@identity.id))
                    append("/")
                    append(resources.getResourceEntryName(this@identity.id))
                } catch (e: Exception) {
                    append(id.toString(radix = 16))
                }
            }
        }
        append(", ")
        append(
            when (visibility) {
                View.VISIBLE -> 'V'
                View.INVISIBLE -> 'I'
                View.GONE -> 'G'
                else -> '.'
            }
        )
        append('}')
    }
}

/**
 * Any class whose name does not start with "android" or "miuix" counts as custom, so "androidx"
 * classes are not custom.
 */
val View.isCustomView
    get() = !this.javaClass.name.startsWith("android") && !this.javaClass.name.startsWith("miuix")

fun IMonitor.match(cmd: String): Boolean {
    // Only the text before the first '.' is used, or before the first '=' when there is no '.',
    // and it is matched case-insensitively within the simple class name, so "bitmap=on" tests for
    // "bitmap".
    val prefix = if (cmd.contains('.')) '.' else '='
    val className = this::class.java.name.split(".").last()
    return className.contains(cmd.split(prefix).first(), true)
}

fun File.ensureDirExists() {
    // Only the direct children of an existing directory are deleted, and non-empty subdirectories
    // fail to delete; for a plain file, listFiles() returns null and nothing changes.
    if (exists()) {
        listFiles()?.forEach { it.delete() }
    } else {
        mkdirs()
    }
}

fun String.parseArgs(): List<String> {
    // Lowercases first, so "Size=10" gives ["size", "10"], and a string with no '=' gives a
    // one-element list.
    return lowercase().split("=")
}
