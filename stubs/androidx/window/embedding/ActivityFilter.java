// Stand-in for androidx.window (1.1+, not served: Maven Central has only 1.0.0): ActivityFilter of activity embedding.
package androidx.window.embedding;

import android.content.ComponentName;

/** Matches activities by component and, when given, by the intent action they are started with. */
public final class ActivityFilter {
    private final ComponentName mComponentName;
    private final String mIntentAction;

    /**
     * Unlike the library, empty names and misplaced wildcards are not rejected.
     */
    public ActivityFilter(ComponentName componentName, String intentAction) {
        mComponentName = componentName;
        mIntentAction = intentAction;
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public String getIntentAction() {
        return mIntentAction;
    }
}
