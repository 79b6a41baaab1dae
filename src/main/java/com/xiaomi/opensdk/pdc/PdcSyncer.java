/*
 * Declares empty upload and download client interfaces, an empty record builder, an empty batch
 * class, and a retry interval array.
 */
package com.xiaomi.opensdk.pdc;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class PdcSyncer {
  public static interface UploadClient {
  }

  public static interface DownloadClient {
  }

  /**
   * 重试间隔列表，以毫秒为单位。
   */
  private final static int[] RETRY_INTERVALS = { 5000, 10000, 10000 };

  public static class SyncRecordBuilder {
  }

  private static class Batch {
  }
}
