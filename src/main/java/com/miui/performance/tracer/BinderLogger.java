/*
 * Hooks main-looper dispatch so that a matching message triggers a dump of the kernel binder debug
 * files for this process. watchCrash registers the listener, and log picks the binder log
 * directory and writes into a per-process output folder under perfDir. logFile and logTransaction
 * each echo a file to the system log and then copy it into that folder. logFile echoes only this
 * process's section, while logTransaction echoes every line.
 */
package com.miui.performance.tracer;

import android.content.Context;
import android.util.Log;
import android.util.Slog;

import com.miui.performance.tools.MainLooperPrinter;
import com.miui.performance.tools.MessageTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;

public class BinderLogger {

    private static final File BINDER_LOGS = new File("/dev/binderfs/binder_logs/");
    private static final File DEBUG_BINDER_LOGS = new File("/sys/kernel/debug/binder/");

    public static void watchCrash(Context context, File perfDir) {
        MainLooperPrinter.INSTANCE.addListener(new MainLooperPrinter.DispatchListener() {
            @Override
            public void dispatchStart(@NotNull String message) {
                // The check runs at dispatch start, so the dump is taken before the matching
                // message is handled; dispatchEnd does nothing.
                if (MessageTools.Companion.matchHandler(message, "android.app.ActivityThread$H")
                        && MessageTools.Companion.matchWhat(message, "134")) {
                    BinderLogger.log(context, perfDir);
                }
            }

            @Override
            public void dispatchEnd(@NotNull String message) {
            }
        });
    }

    public static void log(Context context, File perfDir) {
        String packageName = context.getPackageName();
        String pid = String.valueOf(android.os.Process.myPid());
        Log.d("BinderLogger", "packageName=" + packageName + " pid=" + pid);

        // The binderfs location wins when both exist. If neither exists, log does nothing beyond
        // the debug line.
        File logDir = null;
        if (BINDER_LOGS.exists()) {
            logDir = BINDER_LOGS;
        } else if (DEBUG_BINDER_LOGS.exists()) {
            logDir = DEBUG_BINDER_LOGS;
        }

        if (logDir != null) {
            // The folder name carries package and pid, so repeated dumps from one process target
            // the same folder.
            File outDir = new File(perfDir, "crash_" + packageName + "_" + pid);
            // mkdirs returns false both when the folder already exists and when creation fails.
            // Only the log line depends on it; the copies are attempted regardless.
            if (outDir.mkdirs()) {
                Log.d("BinderLogger", "logDir=" + logDir.getAbsolutePath() + " outDir=" + outDir.getAbsolutePath());
            }
            logFile(logDir, "stats", outDir, pid);
            logFile(logDir, "state", outDir, pid);
            logFile(logDir, "transactions", outDir, pid);
            // Transaction logs are not grouped by process here, so they go through logTransaction,
            // which skips the pid filter.
            logTransaction(logDir, "transaction_log", outDir);
            logTransaction(logDir, "failed_transaction_log", outDir);
        }
    }

    // logs only the "proc" section of this process, then copies the whole file
    private static void logFile(File logDir, String fileName, File outDir, String pid) {
        File file = new File(logDir, fileName);
        if (file.exists()) {
            Slog.d("BinderLogger", "--" + fileName + "--");
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
                String line;
                boolean matched = false;
                while ((line = bufferedReader.readLine()) != null) {
                    // Only lines starting with "proc" switch sections. For pid 77 and lines "proc
                    // 77", "  thread 1", "proc 80", the first two are logged and reading stops at
                    // the third.
                    if (line.startsWith("proc")) {
                        if (line.endsWith(pid)) {
                            matched = true;
                        } else {
                            if (matched) break;
                        }
                    }
                    if (matched) {
                        Slog.d("BinderLogger", line);
                    }
                }
            } catch (IOException e) {
                Log.e("BinderLogger", "logFile", e);
            }
            copy2dir(file, outDir);
        }
    }

    // logs every line, then copies the whole file
    private static void logTransaction(File logDir, String fileName, File outDir) {
        File file = new File(logDir, fileName);
        if (file.exists()) {
            Slog.d("BinderLogger", "--" + fileName + "--");
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    Slog.d("BinderLogger", line);
                }
            } catch (IOException e) {
                Log.e("BinderLogger", "logTransaction", e);
            }
            copy2dir(file, outDir);
        }
    }

    private static void copy2dir(File file, File outDir) {
        File outFile = new File(outDir, file.getName());
        try {
            // With no copy options, Files.copy throws FileAlreadyExistsException when the target
            // exists. That is an IOException, so a second dump into the same folder is logged here
            // rather than overwriting.
            Files.copy(file.toPath(), outFile.toPath());
        } catch (IOException e) {
            Log.e("BinderLogger", "copy2dir", e);
        }
    }
}
