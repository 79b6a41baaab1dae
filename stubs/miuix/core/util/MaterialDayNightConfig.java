// Stand-in for the outside UI framework's miuix.core.util.MaterialDayNightConfig: the material configs of a
// day/night token, picked by light or dark.
package miuix.core.util;

import miuix.theme.token.MaterialDayNightToken;

public class MaterialDayNightConfig {

    private final MaterialConfig mLight;
    private final MaterialConfig mDark;

    MaterialDayNightConfig(MaterialDayNightToken token) {
        mLight = MaterialConfig.create(token.light);
        mDark = MaterialConfig.create(token.dark);
    }

    public static MaterialDayNightConfig create(MaterialDayNightToken token) {
        return token == null ? null : new MaterialDayNightConfig(token);
    }

    public MaterialConfig get(boolean light) {
        return light ? mLight : mDark;
    }

    public MaterialConfig.BlurConfig getBlurConfig(boolean light) {
        MaterialConfig config = get(light);
        return config == null ? null : config.blurConfig;
    }
}
