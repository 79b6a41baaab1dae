// Stand-in for androidx.databinding.DataBinderMapperImpl, which the data binding compiler generates per app: it
// merges the app's own mapper, com.miui.aod.DataBinderMapperImpl (looked up by name, so the runtime does not
// depend on app code), with the mappers that one names.
package androidx.databinding;

import android.util.Log;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    static final String APP_MAPPER = "com.miui.aod.DataBinderMapperImpl";

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            // Unlike the generated class, a missing app mapper here only logs, and every lookup
            // then gives null.
            Log.w("DataBinding", "no app mapper " + APP_MAPPER + ": " + e);
        }
    }
}
