package com.xiaomi.keychainsdk.request.context;

/**
 * Abstract. Its concrete forms in this package are EmptyTransferPublicKey and DuplicateEmptyTransferPublicKey.
 */
public abstract class TransferPublicKey {
}
