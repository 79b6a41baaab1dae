/*
 * Holds one plugin id, empty rather than null until set.
 */
package com.xiaomi.taiyi.sdk.base.data;

/** The plugin an AI capability runs in, as its configuration names it; an atom capability has one. */
public class AIPlugin {
    public String id = "";
}
