package com.xiaomi.micloudsdk.request.utils;

/**
 * Request utilities
 */
public class CloudUtils {
}
