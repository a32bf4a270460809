// Stand-in for the APICloud engine: the widget (the app's web package) that a web view runs.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWidgetInfo {

    public final Context context;
    public final String widgetPath;

    public UZWidgetInfo(Context context, String widgetPath) {
        this.context = context;
        this.widgetPath = widgetPath;
    }
}
