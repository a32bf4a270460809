// Stand-in for the APICloud engine: the web view that runs a widget's pages.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.webkit.WebView;

public class UZWebView extends WebView {

    private final Activity activity;
    private final UZWidgetInfo widgetInfo;

    public UZWebView(Activity activity, String widgetPath) {
        super(activity);
        this.activity = activity;
        this.widgetInfo = new UZWidgetInfo(activity.getApplicationContext(), widgetPath);
        UZResourcesIDFinder.init(activity.getApplicationContext());
    }

    public Activity getActivity() {
        return activity;
    }

    public UZWidgetInfo getWidgetInfo() {
        return widgetInfo;
    }
}
