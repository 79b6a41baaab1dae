package com.xiaomi.micloudsdk.request.utils;

/**
 * Helper for JSON handling of requests.
 */
public class RequestJsonHelper {
}
