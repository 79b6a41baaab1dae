// Stand-in for the outside UI framework's miuix.util.Log: loggers to logcat (android.util.Log) and to a file in the
// app's files dir (log/app.log), written on one background thread.
package miuix.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Log {

    public abstract static class Logger {
        protected abstract void log(int priority, String tag, String msg);

        public void verbose(String tag, String msg) {
            log(android.util.Log.VERBOSE, tag, msg);
        }

        public void debug(String tag, String msg) {
            log(android.util.Log.DEBUG, tag, msg);
        }

        public void info(String tag, String msg) {
            log(android.util.Log.INFO, tag, msg);
        }

        public void warn(String tag, String msg) {
            log(android.util.Log.WARN, tag, msg);
        }

        public void error(String tag, String msg) {
            log(android.util.Log.ERROR, tag, msg);
        }
    }

    private static final Logger LOGCAT = new Logger() {
        @Override
        protected void log(int priority, String tag, String msg) {
            android.util.Log.println(priority, tag, String.valueOf(msg));
        }
    };

    private static volatile Logger sFileLogger;

    public static Logger getLogcatLogger() {
        return LOGCAT;
    }

    public static Logger getAsyncFileLogger(Context context) {
        if (sFileLogger == null) {
            synchronized (Log.class) {
                if (sFileLogger == null) {
                    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    sFileLogger = new FileLogger(new File(new File(app.getFilesDir(), "log"), "app.log"));
                }
            }
        }
        return sFileLogger;
    }

    private static final class FileLogger extends Logger {
        private static final String LEVELS = "??VDIWEA";
        private final File mFile;
        private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "miuix-file-log");
            thread.setDaemon(true);
            return thread;
        });
        private final SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

        FileLogger(File file) {
            mFile = file;
        }

        @Override
        protected void log(int priority, String tag, String msg) {
            long time = System.currentTimeMillis();
            mExecutor.execute(() -> {
                File dir = mFile.getParentFile();
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    return;
                }
                try (Writer writer = new FileWriter(mFile, true)) {
                    writer.write(mFormat.format(new Date(time)) + " " + LEVELS.charAt(priority) + " " + tag + ": "
                            + msg + "\n");
                } catch (IOException e) {
                    android.util.Log.w("miuix.util.Log", "can't write " + mFile, e);
                }
            });
        }
    }
}
