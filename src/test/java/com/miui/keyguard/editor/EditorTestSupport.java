/*
 * Shared helpers for the editor's Robolectric tests. There are two ways to start the editor
 * process: a start run at most once per JVM, and a fresh start that clears singletons and sets a
 * wallpaper. Other helpers act as a fake SystemUI client of the editor service, drive the main
 * looper or a worker thread until work finishes, and search a view tree depth first. The fresh
 * start must run before a test touches the editor, because it clears what the previous test left
 * and only then runs EditorApplicationProxy.onCreate.
 */
package com.miui.keyguard.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

/**
 * What the editor's tests share: the editor process's start (the application delegate of
 * ":keyguardeditor" runs EditorApplicationProxy) and view lookups.
 */
public final class EditorTestSupport {
    /**
     * Set by both start methods. startEditorProcess uses it to run the proxy's onCreate at most
     * once per JVM, while startNewEditorProcess ignores it and always starts again.
     */
    private static boolean started;

    private EditorTestSupport() {
    }

    static Application startEditorProcess() {
        Application app = RuntimeEnvironment.getApplication();
        if (!started) {
            new EditorApplicationProxy(app).onCreate();
            started = true;
        }
        return app;
    }

    /**
     * The editor process as a fresh start finds it: no singletons left from another test, the wallpaper
     * service bound (Robolectric binds no service by itself), then the editor part of the application starts.
     */
    public static Application startNewEditorProcess() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            com.miui.keyguard.editor.data.EditorDataTestSupport.startNewProcess();
        } catch (Exception e) {
            // Wrapped so callers need no throws clause; a failed reset fails the test at once.
            throw new AssertionError(e);
        }
        com.miui.miwallpaper.MiuiWallpaperManager manager =
                com.miui.keyguard.editor.data.EditorDataTestSupport.connectWallpaperService();
        // the device's wallpaper, on the lock and the home screen: light above, dark below
        android.graphics.Bitmap wallpaper =
                android.graphics.Bitmap.createBitmap(108, 240, android.graphics.Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(android.graphics.Color.DKGRAY);
        new android.graphics.Canvas(wallpaper).drawColor(android.graphics.Color.LTGRAY);
        // which(1 | 2) is 3, both screens at once, matching HOME = 1 and LOCK = 2 as
        // TemplateApplyTest names them; the wallpaper is applied before the proxy starts.
        new com.miui.miwallpaper.MiuiWallpaperManager.WallpaperApplierBuilder(manager).which(1 | 2)
                .image(wallpaper).apply();
        new EditorApplicationProxy(app).onCreate();
        started = true;
        return app;
    }

    /**
     * The lock screen's side of the editor service, as SystemUI binds it when it opens the editor: it
     * registers its callback and answers the editor's exit request by finishing the editor.
     */
    public static java.util.List<String> connectKeyguard() {
        // The service is built and bound in the same process, so asInterface returns the stub
        // itself and every call runs synchronously on the calling thread.
        com.miui.keyguardeditor.IMiuiKeyguardEditorService editor =
                com.miui.keyguardeditor.IMiuiKeyguardEditorService.Stub.asInterface(
                        org.robolectric.Robolectric.buildService(KeyguardEditorService.class).create().get()
                                .onBind(new android.content.Intent()));
        java.util.List<String> received = new java.util.ArrayList<>();
        try {
            editor.registerCallback(new com.miui.keyguardeditor.IMiuiKeyguardEditorCallback.Stub() {
                @Override
                public void sendCommand(String command, android.os.Bundle bundle) throws android.os.RemoteException {
                    received.add(command);
                    // Answering the exit request from inside the callback lets a test that asks
                    // the editor to exit see it finish without a real SystemUI.
                    if ("action_request_exit_editor".equals(command)) {
                        editor.sendCommand("action_finish_editor", new android.os.Bundle());
                    }
                }
            });
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
        // The list fills as commands arrive, so callers read it after idling the main looper.
        return received;
    }

    public static void idle() {
        // Five passes let work that posts further work to the main looper run as well; longer
        // chains need idleUntil.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper until the condition holds (work that the screens hand to worker threads). */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition) {
        // At most 600 rounds with a 25 ms sleep each, about 15 seconds of waiting plus the idling,
        // before giving up with false.
        for (int i = 0; i < 600; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it, and stops waiting.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs what the editor only allows off the main thread (template reads) on a worker thread. */
    public static <T> T onWorkerThread(java.util.concurrent.Callable<T> call) {
        java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            // The 10 s bound turns a hung worker into an AssertionError instead of a stuck test; a
            // failure inside the call arrives wrapped in an ExecutionException.
            return worker.submit(call).get(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            // shutdown lets the worker thread end once the call returns, even after a timeout, but
            // it does not interrupt a call still running.
            worker.shutdown();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        // Pre-order and depth first: the root itself counts, the first match in child order wins,
        // and null comes back when no view matches.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
