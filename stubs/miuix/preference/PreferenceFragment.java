// Stand-in for the outside UI framework's miuix.preference.PreferenceFragment: androidx's PreferenceFragmentCompat.
package miuix.preference;

import androidx.preference.PreferenceFragmentCompat;

public abstract class PreferenceFragment extends PreferenceFragmentCompat {
}
