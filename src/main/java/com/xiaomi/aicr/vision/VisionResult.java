/*
 * Empty result type with no fields or methods.
 */
package com.xiaomi.aicr.vision;

public class VisionResult {
}
