// Stand-in for the APICloud engine: the base of every module, made by the engine over a web view.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Xml;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWidgetInfo;
import com.uzmap.pkg.uzkit.UZUtility;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class UZModule {

    protected Context mContext;
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
        this.mContext = webView.getActivity();
    }

    public Context context() {
        return mContext;
    }

    public Activity activity() {
        return webView.getActivity();
    }

    public void startActivity(Intent intent) {
        activity().startActivity(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onClean() {
    }

    public String makeRealPath(String path) {
        return UZUtility.makeRealPath(path, getWidgetInfo());
    }

    public UZWidgetInfo getWidgetInfo() {
        return webView.getWidgetInfo();
    }

    /** The value of {@code <feature name="feature"><param name="name" value="..."/>} in the widget's config.xml. */
    public String getFeatureValue(String feature, String name) {
        File config = new File(getWidgetInfo().widgetPath, "config.xml");
        try (InputStream in = new FileInputStream(config)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String current = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(parser.getName())) {
                    current = parser.getAttributeValue(null, "name");
                } else if ("param".equals(parser.getName()) && feature.equals(current)
                        && name.equals(parser.getAttributeValue(null, "name"))) {
                    return parser.getAttributeValue(null, "value");
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
