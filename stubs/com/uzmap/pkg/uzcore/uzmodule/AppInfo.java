// Stand-in for the APICloud engine: the app's information handed to an ApplicationDelegate.
package com.uzmap.pkg.uzcore.uzmodule;

public class AppInfo {
}
