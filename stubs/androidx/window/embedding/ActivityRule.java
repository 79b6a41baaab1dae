// Stand-in for androidx.window (1.1+, not served): ActivityRule of activity embedding.
package androidx.window.embedding;

import java.util.HashSet;
import java.util.Set;

/** A rule for the activities its filters match; alwaysExpand makes them fill the task window. */
public final class ActivityRule {
    /**
     * Unlike the library's rule, no equals or hashCode here, so equal rules stay distinct in a
     * set.
     */
    private final Set<ActivityFilter> mFilters;
    private final boolean mAlwaysExpand;

    private ActivityRule(Set<ActivityFilter> filters, boolean alwaysExpand) {
        mFilters = filters;
        mAlwaysExpand = alwaysExpand;
    }

    public Set<ActivityFilter> getFilters() {
        return mFilters;
    }

    public boolean getAlwaysExpand() {
        return mAlwaysExpand;
    }

    public static final class Builder {
        private final Set<ActivityFilter> mFilters;
        private boolean mAlwaysExpand;

        public Builder(Set<ActivityFilter> filters) {
            mFilters = new HashSet<>(filters);
        }

        public Builder setAlwaysExpand(boolean alwaysExpand) {
            mAlwaysExpand = alwaysExpand;
            return this;
        }

        public ActivityRule build() {
            return new ActivityRule(mFilters, mAlwaysExpand);
        }
    }
}
