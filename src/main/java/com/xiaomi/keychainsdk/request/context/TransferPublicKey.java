package com.xiaomi.keychainsdk.request.context;

/**
 * Abstract. Its concrete forms in this package are TransferPublicKey$1 and TransferPublicKey$2.
 */
public abstract class TransferPublicKey {
}
