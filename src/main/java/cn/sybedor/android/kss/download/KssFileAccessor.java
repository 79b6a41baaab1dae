/*
 * Holds a file lock and a random-access file and releases both on close or on finalization. close
 * acts once, releases the lock before closing the file, drops an IOException from the file close,
 * and rethrows any other failure unchecked.
 */
package cn.sybedor.android.kss.download;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class KssFileAccessor implements KssAccessor {
	
    private FileLock mFileLocker;
	
	private RandomAccessFile mFileAccessor;
	
	private boolean mClosed;
	
	public void close() {
	    try {
			if (mClosed)
				return;
			// Set before releasing, so a failing release still leaves the accessor closed.
			mClosed = true;
			try {
			    if (mFileLocker != null) {
			        mFileLocker.release();
			        mFileLocker = null;
			    }
			} finally {
			    // Runs even when releasing the lock throws, so the file is still closed.
			    try {
			        if (mFileAccessor != null) {
			            mFileAccessor.close();
			            mFileAccessor = null;
			        }
			    } catch (IOException e) {
			        
			    }
			}
	    } catch (Throwable e) {
	        throw sneakyThrow(e);
	    }
	}
	@Override
	protected void finalize() {
	    try {
	        try {
	            close();
	        } finally {
	            super.finalize();
	        }
	    } catch (Throwable e) {
	        throw sneakyThrow(e);
	    }
	}
	
	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
	    throw (T) e;
	}
}
