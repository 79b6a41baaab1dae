/*
 * Holds one model file name, empty rather than null until set.
 */
package com.xiaomi.taiyi.sdk.base.data;

/** A model file an AI capability's configuration lists. */
public class AIModel {
    public String name = "";
}
