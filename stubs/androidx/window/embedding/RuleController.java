// Stand-in for androidx.window (1.1+, not served): RuleController keeps the app's embedding rules.
package androidx.window.embedding;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class RuleController {
    private static final RuleController INSTANCE = new RuleController();
    private final Set<ActivityRule> mRules = new LinkedHashSet<>();

    public static RuleController getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Only stores the rule; androidx.window also applies it to embedding.
     */
    public synchronized void addRule(ActivityRule rule) {
        mRules.add(rule);
    }

    public synchronized Set<ActivityRule> getRules() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(mRules));
    }
}
