/*
 * Declares type parameter T on Task but adds no members to it.
 */
package com.miui.clock.task;

public class SingleTask<T> extends Task {
}
