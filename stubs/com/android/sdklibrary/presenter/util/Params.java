// Stand-in for the KDF card-store SDK: its static settings.
package com.android.sdklibrary.presenter.util;

public class Params {

    public static boolean isDebug = false;
    public static String serverScene = "release";
    public static String REQUEST_BANK_JS_TIME = "3600";
    public static String SHARED_PREFERENCES_NAME = "kdf_setting";
    public static String autoLogin = "autoLogin";
    public static String codeSuccess = "0000";
    public static String partnerCustAuth = "partnerCustAuth";
    public static String getServerTime = "getServerTime";
    public static String getTestEncrpyt = "getTestEncrpyt";
    public static String logout = "logout";
    public static String getCustInfo = "getCustInfo";
    public static String getIncrementalScript = "getIncrementalScript";
    public static String getOrderStatusList = "getOrderStatusList";
    public static String uploadAppinfo = "uploadAppinfo";
}
