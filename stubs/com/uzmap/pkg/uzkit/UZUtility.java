// Stand-in for the APICloud engine: its utilities for paths, streams and XML.
package com.uzmap.pkg.uzkit;

import android.util.Xml;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWidgetInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

public class UZUtility {

    private static final String ASSET = "file:///android_asset/";

    /** fs:// is the app's files folder, cache:// its cache folder, widget:// the widget's folder. */
    public static String makeRealPath(String path, UZWidgetInfo widgetInfo) {
        if (path == null) {
            return null;
        } else if (path.startsWith("fs://")) {
            return widgetInfo.context.getFilesDir() + "/" + path.substring(5);
        } else if (path.startsWith("cache://")) {
            return widgetInfo.context.getCacheDir() + "/" + path.substring(8);
        } else if (path.startsWith("widget://")) {
            return widgetInfo.widgetPath + "/" + path.substring(9);
        }
        return path;
    }

    public static InputStream guessInputStream(String path) throws IOException {
        if (path.startsWith(ASSET)) {
            return UZResourcesIDFinder.getContext().getAssets().open(path.substring(ASSET.length()));
        }
        return new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
    }

    /** The root element as the one key; attributes as strings, children as objects (arrays when repeated), text under textKey. */
    public static JSONObject xmlToJsonObject(String xml, String textKey) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            parser.nextTag();
            JSONObject result = new JSONObject();
            result.put(parser.getName(), readElement(parser, textKey));
            return result;
        } catch (XmlPullParserException | IOException | JSONException e) {
            return null;
        }
    }

    private static JSONObject readElement(XmlPullParser parser, String textKey)
            throws XmlPullParserException, IOException, JSONException {
        JSONObject element = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                JSONObject child = readElement(parser, textKey);
                Object before = element.opt(name);
                if (before == null) {
                    element.put(name, child);
                } else if (before instanceof JSONArray) {
                    ((JSONArray) before).put(child);
                } else {
                    element.put(name, new JSONArray().put(before).put(child));
                }
            }
        }
        if (text.toString().trim().length() > 0) {
            element.put(textKey, text.toString().trim());
        }
        return element;
    }
}
