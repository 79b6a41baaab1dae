/*
 * Connects a doze state machine to the SystemUI AOD plugin in both directions. As a
 * DozeMachine.Part, transitionTo responds to state changes: it registers a host callback, asks the
 * plugin to show or hide the doze UI, and unregisters after a short delay on FINISH. As a
 * MiuiSystemUiCallback, onSystemUIAction decodes a bitmask and Bundle sent by SystemUI and routes
 * the action to the DozeHost, the notification provider or the clock-info setter. The host and
 * RequestDoze are read from the service once, in the constructor, and both directions share them.
 */
package com.miui.aod.doze;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import androidx.collection.ArrayMap;

import com.android.systemui.plugins.DozeServicePlugin;
import com.miui.aod.DozeHost;
import com.miui.aod.Utils;
import com.miui.aod.category.FlipLinkageClockCategoryInfoKt;
import com.miui.aod.db.NotificationProvider;

import java.util.HashMap;
import java.util.Map;

public class MiuiAodService implements DozeMachine.Part, MiuiSystemUiCallback {
    private static final String TAG = "MiuiAodService";
    private final DozeMachine.Service service;
    private final Context mContext;
    private final DozeHost mHost;
    private final DozeServicePlugin.RequestDoze mRequestDoze;
    /**
     * Bundle key for the boolean argument that most actions in onSystemUIAction read.
     */
    final String flagKey = "flag";

    public MiuiAodService(Context context, DozeMachine.Service service) {
        this.mContext = context;
        this.service = service;
        this.mHost = service.getHost();
        this.mRequestDoze = service.getRequestDoze();
    }

    /**
     * Relays the host's dozing requests to the plugin's RequestDoze. It is added on INITIALIZED
     * and removed after FINISH, so only requests made between those points reach the plugin.
     */
    private final DozeHost.Callback mHostCallback = new DozeHost.Callback() {
        @Override
        public void onDozingRequested(boolean docking) {
            mRequestDoze.onDozingRequested(docking);
        }
    };

    @Override
    public void transitionTo(DozeMachine.State oldState, DozeMachine.State newState) {
        // Any state without a case here leaves both the host and the plugin untouched.
        switch (newState) {
            case INITIALIZED:
                mHost.addCallback(this.mHostCallback);
                break;
            case DOZE_AOD:
                this.mRequestDoze.onRequestShowDoze();
                break;
            case DOZE:
                this.mRequestDoze.onRequestHideDoze();
                break;
            case FINISH:
                // The Handler is bound to the calling thread's Looper. Removal runs 20 ms later,
                // and until then dozing requests are still relayed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHost.removeCallback(MiuiAodService.this.mHostCallback);
                    }
                }, 20);
                break;
        }

    }

    // Only the first matching action bit, checked from the lowest, is handled.
    @Override
    public Map onSystemUIAction(int mask, Bundle data) {
        // Only actions 0x200 and 0x1000 set this; every other action, and a mask with none of the
        // listed bits, returns null. For example, mask 0x6 runs only fireAodState, because 0x2 is
        // tested before 0x4.
        Map dataMap = null;
        if ((mask & 0x1) != 0) {
            onKeyguardTransparent();
        } else if ((mask & 0x2) != 0) {
            fireAodState(data.getBoolean(flagKey));
        } else if ((mask & 0x4) != 0) {
            onGxzwIconChanged(data.getBoolean(flagKey));
        } else if ((mask & 0x8) != 0) {
            fireFingerprintPressed(data.getBoolean(flagKey), data.getBoolean("turnScreenOn", false));
        } else if ((mask & 0x10) != 0) {
            stopDozing();
        } else if ((mask & 0x20) != 0) {
            onSimPinSecureChanged(data.getBoolean(flagKey));
        } else if ((mask & 0x40) != 0) {
            // Bundle.getInt yields 0 when "state" is absent, so the host then receives state 0.
            sendCommand(data.getString("action"), data.getInt("state"));
        } else if ((mask & 0x80) != 0) {
            onScreenTurnOnDelayed(data.getBoolean(flagKey));
        } else if ((mask & 0x100) != 0) {
            KeyEvent event = data.getParcelable("keyEvent", KeyEvent.class);
            dispatchKeyEvent(event);
        } else if ((mask & 0x200) != 0) {
            dataMap = new ArrayMap();
            // The cursor is wrapped under a fixed key so the caller can take it out of the
            // returned map.
            dataMap.put("key_systemui_action_notification_provider", queryNotification(data.getParcelable("uri", Uri.class)));
        } else if ((mask & 0x400) != 0) {
            Map fullImageMap = null;
            try {
                // If the value is not a Map, the cast error is logged and fullImageMap stays null,
                // so the color update still runs with only the thumbnail map.
                fullImageMap = (Map) data.getSerializable("fullImageMap");
            } catch (ClassCastException e) {
                Log.wtf(MiuiAodService.TAG, "get fullImageMap error: " + e.getMessage());
            }
            setAodClockColor(data.getBoolean(flagKey), (HashMap) data.getSerializable("map"), fullImageMap);
        } else if ((mask & 0x1000) != 0) {
            dataMap = getAodViewTopAndBottom();
        } else if ((mask & 0x2000) != 0) {
            updateClockTranslation(data);
        } else if ((mask & 0x20000) != 0) {
            updateClockInfo(data);
        }
        return dataMap;
    }

    public void onKeyguardTransparent() {
        Log.i(TAG, "onKeyguardTransparent: ");
        this.mHost.onKeyguardTransparent();
    }

    public void fireAodState(boolean state) {
        Log.i(TAG, "fireAodState: " + state);
        this.mHost.fireAodState(state, "reason_fod");
    }

    public void onGxzwIconChanged(boolean isShow) {
        Log.i(TAG, "onGxzwIconChanged: " + isShow);
        this.mHost.onGxzwIconChanged(isShow);
    }

    public void fireFingerprintPressed(boolean pressed, boolean turnScreenOn) {
        Log.i(TAG, "fireFingerprintPressed: " + pressed + ", turnScreenOn: " + turnScreenOn);
        this.mHost.fireFingerprintPressed(pressed, turnScreenOn);
    }

    public void stopDozing() {
        this.mHost.stopDozing();
    }

    public void onSimPinSecureChanged(boolean isSecure) {
        this.mHost.setSimPinSecure(isSecure);
    }

    public void sendCommand(String tag, int state) {
        this.mHost.onCommand(tag, state);
    }

    public void onScreenTurnOnDelayed(boolean isShowing) {
        Log.i(TAG, "onScreenTurnOnDelayed: " + isShowing);
        // screenTurnOn runs only when isShowing is false, and it always comes before
        // onScreenTurnOnDelayed, so the host sees the two calls in that order.
        if (!isShowing) {
            this.mHost.screenTurnOn();
        }
        this.mHost.onScreenTurnOnDelayed(isShowing);
    }

    public void dispatchKeyEvent(KeyEvent event) {
        Log.i(TAG, "dispatchKeyEvent: " + event.getKeyCode());
        // Events with any other key code are only logged.
        if (event.getKeyCode() == 354) {
            // Only on ACTION_DOWN, with AOD not gone and the temporary style on, is the draw
            // wakelock taken before AOD is shown.
            if (event.getAction() == KeyEvent.ACTION_DOWN && !Utils.aodGone(mContext) && Utils.isShowTemporary(mContext)) {
                this.mHost.requestDrawWakelock(Utils.getTemporaryStyleDuration(), "AODView#dispatchKeyEvent");
                if (this.mHost.getAODView() != null) {
                    this.mHost.getAODView().setNotificationAnimFirstShow(true);
                }
                this.mHost.fireAodState(true, "reason_keycode_goto");
            }
            // Runs for every event with this key code, whether down or up and whether or not AOD
            // was shown above.
            this.mHost.notifyKeycodeGoto();
        }
    }

    public Cursor queryNotification(Uri uri) {
        Log.i(TAG, "queryNotification: " + uri.toString());
        // The cursor goes back to the caller through the result map of action 0x200; nothing in
        // this class closes it.
        return NotificationProvider.query(uri);
    }

    public void setAodClockColor(boolean blank, HashMap thumbnailDrawableMap, Map fullImageMap) {
        this.mHost.updateClockColor(blank, thumbnailDrawableMap, fullImageMap);
    }

    public Map getAodViewTopAndBottom() {
        // Returned unchanged as the result map of action 0x1000.
        return this.mHost.getAodViewTopAndBottom();
    }

    public void updateClockTranslation(Bundle bundle) {
        mHost.updateClockTranslation(bundle);
    }

    public void updateClockInfo(Bundle bundle) {
        // If "clockInfo" is missing, the default clock info string is stored instead of null.
        FlipLinkageClockCategoryInfoKt.setClockInfoString(bundle.getString("clockInfo", FlipLinkageClockCategoryInfoKt.getDEFAULT_CLOCK_INFO()));
    }
}
