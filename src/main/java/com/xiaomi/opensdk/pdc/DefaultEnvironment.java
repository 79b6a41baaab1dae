/*
 * Supplies the sync adapter with host, country and user-agent values on an Android device. The
 * host is stored in MiCloudSettings under a fixed key, with a built-in fallback. The country comes
 * from the default locale. The user agent is built once from build fields and then cached.
 */
package com.xiaomi.opensdk.pdc;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.xiaomi.micloudsdk.provider.MiCloudSettings;

import java.util.Locale;

public class DefaultEnvironment implements OpenPdcSyncServerAdapter.Environment {
    private Context mContext;
    private String mUserAgent;

    /**
     * Leaves mContext null, so getHost and setHost need the other constructor; the country and
     * user-agent getters do not read the context.
     */
    public DefaultEnvironment() {
    }

    public DefaultEnvironment(Context context) {
        mContext = context;
    }

    @Override
    public String getHost() {
        String host = MiCloudSettings.getString(mContext.getContentResolver(),
                OpenPdcConsts.SETTINGS_OPENPDC_SYNC_HOST);
        // A missing setting falls back to the default host, while a stored value is returned
        // exactly as saved.
        if (host == null) {
            host = "sync-server.example";
        }
        return host;
    }

    @Override
    public void setHost(String host) {
        MiCloudSettings.putString(mContext.getContentResolver(), OpenPdcConsts.SETTINGS_OPENPDC_SYNC_HOST, host);
    }

    @Override
    public String getUserCountry() {
        // Java returns an empty string here when the default locale has no country.
        return Locale.getDefault().getCountry();
    }

    @Override
    public String getUserAgent() {
        // Built once per instance and reused on every later call.
        if (mUserAgent == null) {
            StringBuilder builder = new StringBuilder();
            builder.append(Build.MODEL);
            builder.append("; ");
            // For example, model X and incremental V give "X; MIUI/V", and alpha builds get "
            // ALPHA" appended.
            builder.append("MIUI").append('/').append(Build.VERSION.INCREMENTAL);
            boolean isAlphaBuild;
            try {
                // Looked up by reflection, so the code still runs where this class or field is
                // absent; any failure is logged and no suffix is added.
                isAlphaBuild = ((Boolean) Class.forName("miui.os.Build")
                        .getField("IS_ALPHA_BUILD").get(null)).booleanValue();
                if (isAlphaBuild) {
                    builder.append(' ').append("ALPHA");
                }
            } catch (Exception e) {
                Log.d("DefaultEnvironment", "Exception in getUserAgent()", e);
            }
            mUserAgent = builder.toString();
        }
        return mUserAgent;
    }
}
