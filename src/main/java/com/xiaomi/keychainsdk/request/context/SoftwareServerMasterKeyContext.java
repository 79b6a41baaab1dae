package com.xiaomi.keychainsdk.request.context;

/**
 * SW设备的ServerMasterKey信息
 */
public class SoftwareServerMasterKeyContext extends ServerMasterKeyContext {

}
