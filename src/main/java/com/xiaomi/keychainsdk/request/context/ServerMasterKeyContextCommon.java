/*
 * Public class with an empty body; it declares no state or behavior.
 */
package com.xiaomi.keychainsdk.request.context;

public class ServerMasterKeyContextCommon {
}
