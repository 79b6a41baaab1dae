/*
 * Holds the package-private settings key under which DefaultEnvironment stores and reads the sync
 * host.
 */
package com.xiaomi.opensdk.pdc;

class OpenPdcConsts {

    final static String SETTINGS_OPENPDC_SYNC_HOST = "com.xiaomi.opensdk.pdc.host";
}
