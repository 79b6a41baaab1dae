/*
 * Deprecated abstract generic requestor implementing IKssRequestor that holds only an empty inner
 * ApiConfig class.
 */
package com.xiaomi.micloudsdk.sybedor;

import cn.sybedor.android.kss.IKssRequestor;
import cn.sybedor.android.kss.KssMaster;

@Deprecated
public abstract class DeprecatedMiCloudRequestor<T extends KssMaster.IRemote> implements IKssRequestor<T> {
    public class ApiConfig {
    }
}
