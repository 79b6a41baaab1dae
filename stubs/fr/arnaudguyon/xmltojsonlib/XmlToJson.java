// Stand-in for the library fr.arnaudguyon.xmltojsonlib.XmlToJson (not served): turns an XML string into a
// JSONObject. The root element becomes the one key of the result. An element with neither attributes nor child
// elements becomes its trimmed text; any other element becomes an object holding its attributes, its children
// (repeated names become an array) and its non-blank text under "content". A value at a path given to
// forceIntegerForPath ("/root/child" or "/root/child/attribute") becomes an integer when it parses as one.
package fr.arnaudguyon.xmltojsonlib;

import android.util.Log;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

public class XmlToJson {
    private static final String CONTENT = "content";

    private final String mXml;
    private final Set<String> mIntegerPaths;

    private XmlToJson(Builder builder) {
        mXml = builder.mXml;
        mIntegerPaths = builder.mIntegerPaths;
    }

    /** The converted document, or null when the XML cannot be parsed. */
    public JSONObject toJson() {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(mXml));
            int type = parser.next();
            while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                type = parser.next();
            }
            if (type != XmlPullParser.START_TAG) {
                return null;
            }
            JSONObject result = new JSONObject();
            String name = parser.getName();
            result.put(name, readElement(parser, "/" + name));
            return result;
        } catch (Exception e) {
            Log.w("XmlToJson", "cannot convert: " + e);
            return null;
        }
    }

    /** Reads the element the parser is on, up to its end tag. */
    private Object readElement(XmlPullParser parser, String path) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attr = parser.getAttributeName(i);
            object.put(attr, value(parser.getAttributeValue(i), path + "/" + attr));
        }
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        for (int type = parser.next(); type != XmlPullParser.END_TAG; type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                hasChildren = true;
                String child = parser.getName();
                Object value = readElement(parser, path + "/" + child);
                Object existing = object.opt(child);
                if (existing == null) {
                    object.put(child, value);
                } else if (existing instanceof JSONArray) {
                    ((JSONArray) existing).put(value);
                } else {
                    JSONArray array = new JSONArray();
                    array.put(existing);
                    array.put(value);
                    object.put(child, array);
                }
            } else if (type == XmlPullParser.TEXT || type == XmlPullParser.CDSECT) {
                text.append(parser.getText());
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new JSONException("unexpected end of document");
            }
        }
        String content = text.toString().trim();
        if (!hasChildren && object.length() == 0) {
            return value(content, path);
        }
        if (!content.isEmpty()) {
            object.put(CONTENT, value(content, path));
        }
        return object;
    }

    private Object value(String text, String path) {
        if (mIntegerPaths.contains(path)) {
            try {
                return Integer.parseInt(text.trim());
            } catch (NumberFormatException ignored) {
                // kept as text
            }
        }
        return text;
    }

    public static class Builder {
        private final String mXml;
        private final Set<String> mIntegerPaths = new HashSet<>();

        public Builder(String xml) {
            mXml = xml;
        }

        public Builder forceIntegerForPath(String path) {
            mIntegerPaths.add(path);
            return this;
        }

        public XmlToJson build() {
            return new XmlToJson(this);
        }
    }
}
