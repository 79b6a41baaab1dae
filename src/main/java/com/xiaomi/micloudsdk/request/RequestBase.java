package com.xiaomi.micloudsdk.request;

/**
 * RequestBase is the base class to implement Request. Users should extend this
 * class.
 */
public abstract class RequestBase {
}
