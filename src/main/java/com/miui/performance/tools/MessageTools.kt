/*
 * Tests looper log lines for a handler class name at a fixed offset, a callback class after the
 * first '}', or a trailing what value.
 */
package com.miui.performance.tools

class MessageTools {
    companion object {
        fun matchHandler(
            log: String,
            handler: String,
        ): Boolean {
            // first char is '>'
            return if (log.first() == '>') {
                log.startsWith(handler, 30)
            } else {
                log.startsWith(handler, 27)
            }
        }

        fun matchCallback(log: String, callback: String): Boolean {
            var start = -1
            for (i in log.indices) {
                if (log[i] == '}') {
                    start = i + 1
                    break
                }
            }
            // The extra one skips the character after '}'; if there is no '}', start stays -1 and
            // matching begins at index 0.
            return log.startsWith(callback, start + 1)
        }

        fun matchWhat(log: String, what: String): Boolean {
            return log.endsWith(what)
        }
    }
}
