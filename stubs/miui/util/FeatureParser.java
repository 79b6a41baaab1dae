// Stand-in for the system framework's miui.util.FeatureParser: reads an integer array from the device feature
// file /system/etc/device_features/<device>.xml (<integer-array name="..."><item>n</item></integer-array>);
// null when the file or the entry is missing.
package miui.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class FeatureParser {
    private static final String FEATURE_DIR = "/system/etc/device_features/";

    private FeatureParser() {
    }

    /**
     * Unlike the framework class, which reads the feature file once into static maps, this stub
     * opens and parses the whole file again on every call and keeps nothing.
     */
    public static int[] getIntArray(String name) {
        File file = new File(FEATURE_DIR, android.os.Build.DEVICE + ".xml");
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            List<Integer> items = null;
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    if ("integer-array".equals(parser.getName())
                            && name.equals(parser.getAttributeValue(null, "name"))) {
                        items = new ArrayList<>();
                    } else if (items != null && "item".equals(parser.getName())) {
                        items.add(Integer.parseInt(parser.nextText().trim()));
                    }
                } else if (type == XmlPullParser.END_TAG && items != null
                        && "integer-array".equals(parser.getName())) {
                    int[] result = new int[items.size()];
                    for (int i = 0; i < result.length; i++) result[i] = items.get(i);
                    return result;
                }
            }
        } catch (Exception e) {
            android.util.Log.w("FeatureParser", "cannot read " + file + ": " + e);
        }
        return null;
    }
}
