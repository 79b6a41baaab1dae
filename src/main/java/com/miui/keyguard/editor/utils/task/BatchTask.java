/*
 * Adds nothing to Task; it inherits the pool and main-looper executors.
 */
package com.miui.keyguard.editor.utils.task;

public class BatchTask extends Task {
}
