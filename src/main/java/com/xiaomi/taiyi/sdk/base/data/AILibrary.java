/*
 * Holds one library name, empty rather than null until set.
 */
package com.xiaomi.taiyi.sdk.base.data;

/** A native library an AI capability's configuration lists. */
public class AILibrary {
    public String name = "";
}
