// Stand-in for the theme engine's com.miui.maml.MiAdvancedView (MAML is not rebuilt): a plain View.
package com.miui.maml;

import android.content.Context;
import android.view.View;

public class MiAdvancedView extends View {
    public MiAdvancedView(Context context) {
        super(context);
    }

    public void onResume() {
    }
}
