/*
 * Holds an inner listener that relays upload and download progress counts from the transfer layer
 * to an optional MiCloudFileListener.
 */
package com.xiaomi.opensdk.file.sdk;

import cn.sybedor.android.http.IKscTransferListener;
import cn.sybedor.android.kss.KssDef;

import com.xiaomi.opensdk.file.model.MiCloudFileListener;

public class KssMasterRef implements KssDef {

	private class KscTransferListener extends IKscTransferListener.KscTransferListener {
        
		/**
		 * While this is null, progress callbacks are dropped, and counts reported during that time
		 * are not replayed later.
		 */
		public  MiCloudFileListener mMiCloudFileListener;

        public void onDataSended(long curr, long total) {
        	if (mMiCloudFileListener != null) {
        		mMiCloudFileListener.onDataSended(curr, total); 
        	}
        }

        public void onDataReceived(long curr, long total) {
        	if (mMiCloudFileListener != null) {
        		mMiCloudFileListener.onDataReceived(curr, total); 
        	}
        }
    }
 }
