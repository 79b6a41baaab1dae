/*
 * Declares no members; an empty public class in this package.
 */
package com.xiaomi.opensdk.pdc.asset;

public class AssetConsts {
}
