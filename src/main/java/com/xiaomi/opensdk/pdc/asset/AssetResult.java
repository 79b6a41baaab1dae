/*
 * Result subclass whose constructor makes every instance unsuccessful, with null details.
 */
package com.xiaomi.opensdk.pdc.asset;

import com.xiaomi.opensdk.pdc.SyncOperation;

public class AssetResult extends SyncOperation.Result {
    protected AssetResult() {
        super(false, null, null, 0, 0, null);
    }
}
