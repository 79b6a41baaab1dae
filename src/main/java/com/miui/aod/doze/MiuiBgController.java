/*
 * On each move into a showing state, paints the host's AOD view black when the host does not show
 * the wallpaper; otherwise the view's background is left untouched.
 */
package com.miui.aod.doze;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.miui.aod.DozeHost;

/**
 * The display's background: black while the display shows, unless the wallpaper itself draws in
 * the display (super wallpaper styles).
 */
public class MiuiBgController implements DozeMachine.Part {
    private final DozeMachine.Service mService;

    public MiuiBgController(Context context, Handler handler, AlarmManager alarmManager,
            DozeMachine.Service service) {
        mService = service;
    }

    @Override
    public void transitionTo(DozeMachine.State oldState, DozeMachine.State newState) {
        DozeHost host = mService.getHost();
        // Any missing piece skips the whole step, and the check runs again on the next showing
        // transition.
        if (host == null || host.getAODView() == null || !newState.isShowing()) {
            return;
        }
        View view = host.getAODView();
        // With the wallpaper shown the background is left as it is, not reset to transparent.
        if (!host.isShowWallpaper()) {
            view.setBackgroundColor(Color.BLACK);
        }
    }
}
