/*
 * Declares an empty class tagged with the Parameter interface; it holds no state.
 */
package com.xiaomi.opensdk.file.model;

public class CommitParameter implements Parameter  {
}
