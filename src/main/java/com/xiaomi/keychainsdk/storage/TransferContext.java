/*
 * Interface with no methods, implemented by the TransferContextInner classes of both storage
 * singletons.
 */
package com.xiaomi.keychainsdk.storage;

public interface TransferContext {
}
