/*
 * Declares an empty public class with no members.
 */
package com.xiaomi.aicr.nlp;

public class MlKitManager {
}
