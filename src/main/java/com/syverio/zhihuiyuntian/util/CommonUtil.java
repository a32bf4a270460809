/*
 * Clears the fullscreen flag on an activity's window so that the status bar shows again.
 */
package com.syverio.zhihuiyuntian.util;

import android.app.Activity;
import android.view.WindowManager;

public class CommonUtil {

    /** 取消全屏，显示状态栏 */
    public static void cancelFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
