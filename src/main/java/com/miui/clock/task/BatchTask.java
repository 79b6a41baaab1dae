/*
 * Subclasses Task without adding members, so it only inherits Task's static helpers.
 */
package com.miui.clock.task;

public class BatchTask extends Task {
}
