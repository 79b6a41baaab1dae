package com.xiaomi.micloudsdk.request.utils;

/**
 * Used to validate parameters
 */
public class ParamChecker {
}
