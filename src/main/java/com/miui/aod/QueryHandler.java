/*
 * Lets AsyncQueryHandler subclasses run database work on a worker thread that survives some SQLite
 * failures. createHandler swaps in CatchingWorkerHandler, which runs the normal worker handling
 * and logs disk I/O, full-database and corrupt-database exceptions instead of letting them reach
 * the worker's looper.
 */
package com.miui.aod;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public abstract class QueryHandler extends AsyncQueryHandler {
    @Override
    protected Handler createHandler(Looper looper) {
        // AsyncQueryHandler calls this from its constructor when it builds its worker handler, so
        // every operation queued through this class runs in CatchingWorkerHandler.
        return new CatchingWorkerHandler(looper);
    }

    protected QueryHandler(ContentResolver cr) {
        super(cr);
    }

    protected class CatchingWorkerHandler extends AsyncQueryHandler.WorkerHandler {
        public CatchingWorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // When one of the three exceptions is caught, handling of that message stops
                // early; any other exception still propagates.
                super.handleMessage(msg);
            } catch (SQLiteDiskIOException e) {
                Log.w("QueryHandler", "Exception on background worker thread", e);
            } catch (SQLiteFullException e) {
                Log.w("QueryHandler", "Exception on background worker thread", e);
            } catch (SQLiteDatabaseCorruptException e) {
                Log.w("QueryHandler", "Exception on background worker thread", e);
            }
        }
    }
}
