/*
 * Drives the always-on display plug-in the way its host process does. startDreaming routes the
 * app's PartProvider, creates the plug-in with both contexts and registers this object as its
 * requester. It then adds the container to a window and starts the dream, while action and
 * stopDreaming forward later calls. Every step ends by draining the main looper, so work the
 * plug-in posts has run before the caller checks anything, and draw lays the container out at a
 * given size and renders it to a bitmap.
 */
package com.miui.aod.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.systemui.plugins.DozeServicePlugin;
import com.miui.aod.doze.DozeServicePluginImpl;
import com.miui.aod.part.PartProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the system UI, the program that loads the always-on display plug-in. It does the
 * host's part and no more: it creates the plug-in, hands it the system UI's and the plug-in's
 * contexts, a requester that prints (and keeps) each request, a container view for the dream,
 * then passes on actions and stops the dream. It runs as the system UI's process, user 0; the
 * system routes a provider URI with a user id ("10@aod.part") to that user's provider, which
 * Robolectric doesn't, so the host routes the app's PartProvider for the users it knows.
 */
public class SystemUiHost implements DozeServicePlugin.RequestDoze {
    /**
     * Every request the plug-in made, in arrival order, kept for the host's lifetime and never
     * cleared, so tests check it with contains.
     */
    public final List<String> requests = new ArrayList<>();
    public final FrameLayout container;
    public final DozeServicePluginImpl plugin = new DozeServicePluginImpl();
    private final Context mSysuiContext;
    private final Context mPluginContext;
    private final PrintStream mOut;

    public SystemUiHost(Context sysuiContext, Context pluginContext, PrintStream out) {
        mSysuiContext = sysuiContext;
        mPluginContext = pluginContext;
        mOut = out;
        // Code that checks the current process name sees the system UI's process from the moment
        // the host exists; AppProcessPartProvider switches it only for the length of a call.
        ShadowApplication.setProcessName("com.android.systemui");
        container = new FrameLayout(sysuiContext);
        container.setId(View.generateViewId());
    }

    /** The dream starts: plug-in created, requester set, container (in the dream's window) handed over. */
    public void startDreaming() {
        // User 0 and the process's own user are both routed; when they are the same user, the one
        // key is registered twice with the same provider.
        routeUserProviders(0, android.os.Process.myUserHandle().getIdentifier());
        plugin.onCreate(mSysuiContext, mPluginContext);
        plugin.setDozeRequester(this);
        // Messages posted during onCreate run before the container enters a window.
        idle();
        // The container is in a window before onDreamingStarted receives it, as the dream's own
        // container is.
        mSysuiContext.getSystemService(WindowManager.class).addView(container,
                new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT));
        plugin.onDreamingStarted(container);
        idle();
    }

    public Map action(int flags, Bundle bundle) {
        Map result = plugin.onSystemUIAction(flags, bundle);
        idle();
        return result;
    }

    public void stopDreaming() {
        plugin.onDreamingStopped();
        idle();
        // WindowManager.removeView throws for a view it never added, and stopDreaming also runs
        // from the test teardown after a test may already have stopped the dream, so the view is
        // removed at most once.
        if (container.isAttachedToWindow()) {
            mSysuiContext.getSystemService(WindowManager.class).removeView(container);
        }
    }

    /** The app's PartProvider as the system reaches it for each of these users. */
    public void routeUserProviders(int... users) {
        PartProvider provider = Robolectric.setupContentProvider(AppProcessPartProvider.class, "aod.part");
        for (int user : users) {
            ShadowContentResolver.registerProviderInternal(user + "@aod.part", provider);
        }
    }

    /** The provider's calls run in the app's own process, where the system runs the provider. */
    public static class AppProcessPartProvider extends PartProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            ShadowApplication.setProcessName("com.miui.aod");
            try {
                return super.call(method, arg, extras);
            } finally {
                // The finally block restores the system UI's name even when the call throws; it
                // sets that fixed name, not whatever name was in force before.
                ShadowApplication.setProcessName("com.android.systemui");
            }
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The container as the screen shows it. */
    public Bitmap draw(int width, int height) {
        // Both specs are EXACTLY, so the container takes the requested size whatever its children
        // ask for; layout then places it at the origin, without which the draw has no bounds. At
        // 1080 by 2400 the ARGB_8888 bitmap holds 1080 × 2400 × 4 = 10,368,000 bytes.
        container.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void request(String what) {
        requests.add(what);
        mOut.println("request: " + what);
    }

    @Override
    public void onDozingRequested(boolean docking) {
        request("onDozingRequested(" + docking + ")");
    }

    @Override
    public void onRequestShowDoze() {
        request("onRequestShowDoze");
    }

    @Override
    public void onRequestHideDoze() {
        request("onRequestHideDoze");
    }

    @Override
    public void onRequestClockHide() {
        request("onRequestClockHide");
    }

    @Override
    public void onRequestFocusNotification(View container, boolean show) {
        // The container parameter hides the field of the same name and is not recorded; only the
        // show flag appears in the request text.
        request("onRequestFocusNotification(" + show + ")");
    }
}
