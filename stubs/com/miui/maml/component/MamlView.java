// Stand-in for the theme engine's view com.miui.maml.component.MamlView (MAML, a renderer for theme layouts, is
// not rebuilt): a plain View that "loads" when its config path names an existing file or folder, keeps the
// variables it is given, and draws nothing. Commands are not run, so no extern command is reported.
package com.miui.maml.component;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MamlView extends View {
    private final boolean mLoaded;
    private final Map<String, Double> mVariables = new HashMap<>();
    private OnExternCommandListener mListener;
    private boolean mPaused;

    public MamlView(Context context, Config config) {
        super(context);
        mLoaded = config != null && config.path != null && new File(config.path).exists();
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setCacheSize(int bytes) {
    }

    public void setAutoFinishRoot(boolean autoFinish) {
    }

    public void setOnExternCommandListener(OnExternCommandListener listener) {
        mListener = listener;
    }

    public void putVariableNumber(String name, double value) {
        mVariables.put(name, value);
    }

    public void onCommand(String command) {
        requestUpdate();
    }

    public void requestUpdate() {
        invalidate();
    }

    public void onResume() {
        mPaused = false;
    }

    public void onPause() {
        mPaused = true;
    }

    public void clearBitmapCache() {
    }

    public void onDestroy() {
        mListener = null;
        mVariables.clear();
    }

    /** The same as onDestroy; the app calls it under this spelling too. */
    public void onDestory() {
        onDestroy();
    }

    public interface OnExternCommandListener {
        void onCommand(String uri, Double value, String command);
    }

    public static class Config {
        public String path;
        public int mode;
        public float resizeScale = 1f;
    }
}
