/*
 * Public class whose body is empty, so it carries no data.
 */
package com.xiaomi.keychainsdk.request.data;

public class WrappedMasterKey {
}
