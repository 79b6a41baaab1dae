// Stand-in for the system UI's plug-in interface com.android.systemui.plugins.DozeServicePlugin, which the system
// UI hands to the always-on display plug-in: the calls the host makes on the plug-in, and (RequestDoze) the calls
// the plug-in makes back on the host.
package com.android.systemui.plugins;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public interface DozeServicePlugin {
    int getVersion();

    void onCreate(Context sysuiContext, Context pluginContext);

    void onDestroy();

    void setDozeRequester(RequestDoze requester);

    void onDreamingStarted(ViewGroup container);

    void onDreamingStopped();

    Map onSystemUIAction(int flags, Bundle bundle);

    Map onRequestFocusView(int bits, View view, Bundle bundle);

    /** The host side: the plug-in asks the system UI to doze, show or hide the display, and so on. */
    interface RequestDoze {
        void onDozingRequested(boolean docking);

        void onRequestShowDoze();

        void onRequestHideDoze();

        void onRequestClockHide();

        void onRequestFocusNotification(View container, boolean show);
    }
}
