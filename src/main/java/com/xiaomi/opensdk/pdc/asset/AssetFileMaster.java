/*
 * Final class with no members, so there is nothing to call.
 */
package com.xiaomi.opensdk.pdc.asset;

public final class AssetFileMaster {
}
