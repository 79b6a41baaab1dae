/*
 * Declares type parameters T1 and T2 on Task but uses neither of them.
 */
package com.miui.clock.task;

public class CombinedTask<T1, T2> extends Task {
}
