/*
 * Package-private subclass of TransferPublicKey with an empty body of its own.
 */
package com.xiaomi.keychainsdk.request.context;

class EmptyTransferPublicKey extends TransferPublicKey {

}
