/*
 * Deprecated generic class bounded by KssMaster.IRemote that declares no members of its own.
 */
package com.xiaomi.micloudsdk.sybedor;

import cn.sybedor.android.kss.KssMaster;

@Deprecated
public class MiCloudFileMaster<T extends KssMaster.IRemote> {
}
