package com.xiaomi.micloudsdk.request.utils;

/**
 * Delegation between the request environment and the request context environment.
 * {@link RequestEnvAdapter} and {@link RequestContextEnvAdapter} wrap one environment
 * as the other.
 */
public class RequestEnvDelegation {
}
